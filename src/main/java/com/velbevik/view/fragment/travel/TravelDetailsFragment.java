package com.velbevik.view.fragment.travel;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.globaltravel.app.R;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.view.fragment.dialog.BaseDialogFragment;

import org.json.JSONObject;

/**
 * Details of one travel item (flight, car, cruise, activity, other transport): its title and its
 * values, read from the item JSON given to show().
 */
public class TravelDetailsFragment extends BaseDialogFragment {

    static final String KEY_JSON = "KY_ITEM_JSON";
    static final String KEY_ITEM_ID = "KY_ITEM_ID";

    static void show(TravelDetailsFragment fragment, String json, int itemId, FragmentManager fm) {
        Bundle args = new Bundle();
        args.putString(KEY_JSON, json);
        args.putInt(KEY_ITEM_ID, itemId);
        fragment.setArguments(args);
        fragment.show(fm, fragment.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.travel_details_fragment, container, false);
        try {
            JSONObject item = new JSONObject(getArguments().getString(KEY_JSON, "{}"));
            ((TextView) view.findViewById(R.id.titleTV)).setText(ItemTitleBuilder.build(getContext(), item));
            ((TextView) view.findViewById(R.id.detailsTV)).setText(
                    Html.fromHtml(ItemHtmlBuilder.build(item, getContext()), Html.FROM_HTML_MODE_LEGACY));
        } catch (Exception e) {
            ErrorLogger.log(e, false);
        }
        return view;
    }
}
