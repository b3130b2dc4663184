package com.velbevik.view.guide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.FontHelper;
import com.velbevik.tools.StringUtils2;
import com.velbevik.view.fragment.weather.WeatherLoader;
import com.velbevik.view.guide.model.GuideItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Binds the guide home-screen rows built by SubjectItem.loadGuideScreenItems: each view type gets
 * its holder, and each holder's clicks go to one RowListener callback.
 */
public class GuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<GuideItem> items;
    private final RowListener listener;

    public GuideAdapter(ArrayList<GuideItem> items, RowListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /** Every row takes the whole width of the guide grid. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return layoutManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 10:
                return new SwitchRowHolder(inflater.inflate(R.layout.guide_row_switch, parent, false),
                        listener::onLocationClick);
            case 11:
                return new PremiumGuideHolder(inflater.inflate(R.layout.guide_row_card, parent, false), listener);
            case 12:
                return new GuideRowHolder(inflater.inflate(R.layout.guide_row_card, parent, false),
                        id -> listener.onUpdateClick());
            case 13:
                return new GuideRowHolder(inflater.inflate(R.layout.guide_row_card, parent, false),
                        listener::onItemClick);
            case 14:
            case 15:
                return new GuideRowHolder(inflater.inflate(R.layout.guide_row_card, parent, false),
                        listener::onCategoryClick);
            case 16:
                return new SequencedRowHolder(inflater.inflate(R.layout.guide_row_card, parent, false),
                        listener::onActionClick);
            case 17:
                return new AncillaryRowHolder(inflater.inflate(R.layout.guide_row_card, parent, false), listener);
            case 18:
                return new GuideRowHolder(inflater.inflate(R.layout.guide_row_card, parent, false),
                        id -> listener.onDocumentsClick());
            case 19:
                // the row's id is the voyage document's
                return new GuideRowHolder(inflater.inflate(R.layout.guide_row_card, parent, false),
                        id -> listener.onPdfClick(id, 0, 0));
            case 20:
                return new PlugHolder(inflater.inflate(R.layout.guide_row_plug, parent, false));
            case 21:
                return new WaterHolder(inflater.inflate(R.layout.guide_row_water, parent, false));
            case 22:
                return new EmergencyHolder(inflater.inflate(R.layout.guide_row_emergency, parent, false));
            case 23:
                return new VaccinationHolder(inflater.inflate(R.layout.guide_row_vaccination, parent, false));
            case 24:
                return new CurrencyHolder(inflater.inflate(R.layout.guide_row_currency, parent, false), listener);
            case 25:
                return new WeatherHolder(inflater.inflate(R.layout.guide_row_weather, parent, false));
            case 26:
                return new GuideRowHolder(inflater.inflate(R.layout.guide_row_card, parent, false), null);
            case 27:
                return new GuideRowHolder(inflater.inflate(R.layout.guide_row_card, parent, false),
                        id -> listener.onCurrentGuideClick());
            default:
                // Subject rows: the id and type go to onLinkClick (coupon subjects by their type).
                return new GuideTextHolder(inflater.inflate(R.layout.guide_row_card, parent, false),
                        listener::onLinkClick);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GuideItem item = items.get(position);
        if (holder instanceof GuideBaseHolder) {
            ((GuideBaseHolder) holder).bind(item);
            return;
        }
        try {
            final JSONObject info = StringUtils2.isEmpty(item.info) ? new JSONObject() : new JSONObject(item.info);
            if (holder instanceof PlugHolder) {
                final PlugHolder h = (PlugHolder) holder;
                bindTitle(h.titleView, h.iconView, item);
                final JSONObject electricity = info.optJSONObject("electricity");
                final JSONObject e = electricity != null ? electricity : new JSONObject();
                h.voltageView.setText(e.optString("voltage"));
                h.frequencyView.setText(e.optString("frequency"));
                final JSONArray plugs = e.optJSONArray("plugs");
                final TextView[] plugViews = {h.plug1View, h.plug2View, h.plug3View, h.plug4View};
                for (int i = 0; i < plugViews.length; i++) {
                    final String plug = plugs != null ? plugs.optString(i, "") : "";
                    plugViews[i].setText(plug);
                    plugViews[i].setVisibility(StringUtils2.isEmpty(plug) ? View.GONE : View.VISIBLE);
                }
            } else if (holder instanceof WaterHolder) {
                final WaterHolder h = (WaterHolder) holder;
                bindTitle(h.titleView, h.iconView, item);
                final JSONObject water = info.optJSONObject("water");
                h.waterTypeView.setText(water != null ? water.optString("short") : "");
                h.waterTypeIconView.setTypeface(FontHelper.getIconTypeface(h.itemView.getContext()));
                h.waterTypeIconView.setText(item.symbol);
            } else if (holder instanceof EmergencyHolder) {
                final EmergencyHolder h = (EmergencyHolder) holder;
                bindTitle(h.titleView, h.iconView, item);
                final JSONObject phone = info.optJSONObject("telephone");
                final JSONObject p = phone != null ? phone : new JSONObject();
                bindPhone(h.countryRow, h.countryPhoneView, p.optString("calling_code"));
                bindPhone(h.policeRow, h.policePhoneView, p.optString("police"));
                bindPhone(h.ambulanceRow, h.ambulancePhoneView, p.optString("ambulance"));
                bindPhone(h.fireRow, h.firePhoneView, p.optString("fire"));
            } else if (holder instanceof VaccinationHolder) {
                final VaccinationHolder h = (VaccinationHolder) holder;
                bindTitle(h.titleView, h.iconView, item);
                h.vaccinationContainer.removeAllViews();
                final JSONArray vaccinations = info.optJSONArray("vaccinations");
                for (int i = 0; vaccinations != null && i < vaccinations.length(); i++) {
                    final JSONObject v = vaccinations.optJSONObject(i);
                    final TextView line = new TextView(h.itemView.getContext());
                    line.setText(v != null ? v.optString("name") : vaccinations.optString(i));
                    h.vaccinationContainer.addView(line);
                }
            } else if (holder instanceof CurrencyHolder) {
                final CurrencyHolder h = (CurrencyHolder) holder;
                bindTitle(h.titleView, h.iconView, item);
            } else if (holder instanceof WeatherHolder) {
                final WeatherHolder h = (WeatherHolder) holder;
                h.titleView.setText(item.title);
                // Loader 10 reads the current guide's weather file; the fragment destroys it.
                WeatherLoader.load(10, listener.getLoaderManager(), h.weatherView);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
    }

    private static void bindTitle(TextView titleView, TextView iconView, GuideItem item) {
        titleView.setText(item.title);
        iconView.setTypeface(FontHelper.getIconTypeface(iconView.getContext()));
        iconView.setText(item.symbol);
        iconView.setTextColor(item.accentColor);
    }

    private static void bindPhone(View row, TextView phoneView, String number) {
        phoneView.setText(number);
        row.setVisibility(StringUtils2.isEmpty(number) ? View.GONE : View.VISIBLE);
    }
}
