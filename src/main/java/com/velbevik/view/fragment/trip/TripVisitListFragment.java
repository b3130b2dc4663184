/*
 * Shows one trip day's visits as a RecyclerView list built from in-memory cursors. buildCursors
 * turns the database visit rows into three MatrixCursors: visit and period-header rows,
 * accommodation rows, and a one-row has-visit flag. TripVisitAdapter picks a row layout from each
 * row's ZTYPE and period type and hands the listener to its holders. Row events reach the
 * listener, which saves the session's day and visit and may refill the shared cursors field in
 * doInBackground, then calls reloadAt in onPostExecute unless the view is gone. handleResult
 * reacts to dialog result codes for request 1040 the same way before passing every result to the
 * superclass.
 */
package com.velbevik.view.fragment.trip;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.globaltravel.app.R;
import com.velbevik.dao.DatabaseHelper;
import com.velbevik.dao.SqlColumns;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.database.GroupInfo;
import com.velbevik.database.GuideQueries;
import com.velbevik.database.GuideQueryBase;
import com.velbevik.database.PoiDao;
import com.velbevik.database.TripSession;
import com.velbevik.database.TripVisitUpdater;
import com.velbevik.offline.PdfOpener;
import com.velbevik.task.BackgroundTask;
import com.velbevik.task.TaskRunner;
import com.velbevik.tools.AppConfig;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.DebugLog;
import com.velbevik.tools.ErrorLogger;
import com.velbevik.tools.NetworkUtils;
import com.velbevik.tools.Profiler;
import com.velbevik.tools.StringUtils2;
import com.velbevik.types.PeriodType;
import com.velbevik.model.TripAction;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.list.ListFragmentLauncher;
import com.velbevik.view.fragment.list.TagViewBinder;
import com.velbevik.view.fragment.trip.adapter.BaseTripAdapter;
import com.velbevik.view.fragment.trip.adapter.holder.ActivityLargePicViewHolder;
import com.velbevik.view.fragment.trip.adapter.holder.ActivityViewHolder;
import com.velbevik.view.fragment.trip.adapter.holder.FreeTextViewHolder;
import com.velbevik.view.fragment.trip.adapter.holder.PoiLargePicViewHolder;
import com.velbevik.view.fragment.trip.adapter.holder.TripRowBinder;
import com.velbevik.view.fragment.trip.userreview.UserReviewDialog;
import com.velbevik.view.trip.dialog.FreeTextDialog;
import com.velbevik.view.trip.dialog.VisitOptionsDialog;
import com.velbevik.view.web.WebViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TripVisitListFragment extends BaseTripListFragment {

  /**
   * Receives events from the row holders; visit moves and saves change the persisted session first
   * and redraw the list only after that background step ends.
   */
  private TripItemListener listener = new TripItemListener() {

    @Override
    public final void onVisitMoved(final int visitId, final int poiId, int day, int visit, final int addedDays,
                                   final int direction, boolean premium) {
      // Negative visit ids are not persisted or reloaded.
      if (visitId < 0) {
        return;
      }
      try {
        TaskRunner.execute(new BackgroundTask() {

          @Override
          public Object doInBackground() throws Exception {
            // The session's visit is set from poiId, not visitId, and is saved with the trip id
            // and sort order so it is still there after a reload.
            TripSession session = getViewModel().getSession();
            session.day = day;
            session.visit = poiId;
            TripSession.save(session.day, session.visit, session.tripId, session.sortOrder, DatabaseHelper.getDatabase(getContext()));

            // Non-premium moves in direction 1 reuse the current day's query; other cases load
            // cursors for the direction given.
            interactive = !premium;
            if(!premium && direction == 1) {
              cursors = loadCurrentCursors();
            }
            else {
              cursors = loadCursorsForMode(direction);
            }
            return null;
          }

          @Override
          public void onPostExecute(Object result) {
            // The cursors were loaded off the view's lifetime, so the reload is skipped once the
            // view is gone.
            if(isViewDestroyed()) {
              return;
            }

            DebugLog.isEnabled();

            // The direction is shifted down by one for reloadAt, so direction 1 becomes 0.
            reloadAt(visitId, visit, direction - 1);
          }

        });
      }
      catch(Exception e) {
        ErrorLogger.log(e, false);
      }


    }

    @Override
    public final void onVisitSaved(final int visitId, final int poiId, int day, int visit,
                                   final int addedDays) {
      // Reads the fragment's destroyed flag, which isFinishing below also returns to the holders.
      if(destroyed) {
        return;
      }
      try {
        // Id -8 does not name a stored visit: it clears the selection and opens the free-text
        // dialog with request 1043240 instead of saving the session.
        if(visitId == -8) {
          getViewModel().resetSelection();
          FreeTextDialog.show(getChildFragmentManager(), 1043240);
          return;
        }
        if(visitId < 0) {
          return;
        }
        TaskRunner.execute(new BackgroundTask() {

          @Override
          public Object doInBackground() throws Exception {
            // Save errors are logged here, so onPostExecute still runs and the list is reloaded.
            try {
              TripSession session = getViewModel().getSession();
              session.day = day;
              session.visit = poiId;
              TripSession.save(session.day, session.visit, session.tripId, session.sortOrder, DatabaseHelper.getDatabase(getContext()));

            }
            catch(Exception e) {
              ErrorLogger.log(e, false);
            }

            return null;
          }

          @Override
          public void onPostExecute(Object result) {
            // The task returns null, so the cast to Void cannot fail.
            super.onPostExecute((Void) result);
            if(isViewDestroyed()) {
              return;
            }
            // Unlike onVisitMoved, this reloads with addedDays and leaves the cursors field as it
            // was.
            reloadAt(visitId, visit, addedDays);
          }
        });
      }
      catch(Exception e) {
        ErrorLogger.log(e, false);
      }
    }

    @Override
    public void onShowPicker(int direction, int poiId, int visitId) {
      ListFragmentLauncher.showPicker(direction, 0, poiId, visitId,
                         getChildFragmentManager());
    }

    @Override
    public void onShowDialog(int paramInt1, int visitId) {
      VisitOptionsDialog.show(getChildFragmentManager(), paramInt1, visitId);
    }

    @Override
    public final void onLinkClicked(final String link) {
      if(destroyed)
        return;
      NetworkUtils.openUrl(link, (BaseMtripActivity) getActivity(), -1, true, true, true);
    }

    @Override
    public final void onReviewClicked(int visitId) {
      if(destroyed)
        return;


      UserReviewDialog.show(visitId, getChildFragmentManager());
    }

    @Override
    public final void onPositionChanged(int paramInt1, int paramInt2) {
      // The third argument is always false here.
      reloadVisit(paramInt1, paramInt2, false);
    }

    // Returns the map location for a picker position: 0 gives null, 1 gives the last starting
    // point in the list, and any other value is matched against ZVISIT_ORDER_IN_VIEW; null also
    // results when there is no view or the adapter is another type.
    @Override
    public org.mapsforge.a.a.a_2 getPoiLocation(int position) {
      org.mapsforge.a.a.a_2 l = null;
      if(listView == null || isViewDestroyed()) {
        return l;
      }
      if(listView.getAdapter() instanceof BaseTripAdapter) {
        BaseTripAdapter adapter = (BaseTripAdapter) listView.getAdapter();
        int selectedPosition = position;
        if(selectedPosition == 0) {
          return null;
        }
        // Position 1: last starting point of the list
        else if(selectedPosition == 1) {
          Cursor cursor = adapter.cursor;
          // This returns before beginRead, so no endRead is left unmatched.
          if(cursor.getCount() < 2) {
            return null;
          }
          adapter.beginRead();
          // Scans from the end so the last starting-point row with a non-negative id wins.
          for(int i = adapter.getItemCount() - 1; i >= 0; i--) {
            if(cursor.moveToPosition(i)) {
              int type = SqlDatabase.getInt(cursor, "ZPOI_IS_STARTING_POINT");
              if(type == 1) {
                int id = SqlDatabase.getInt(cursor, "_id");
                if(id >= 0) {
                  l =
                      new org.mapsforge.a.a.a_2(
                          GuideQueryBase.getDouble(cursor, "ZA_ZLATITUDE"),
                          GuideQueryBase.getDouble(cursor, "ZA_ZLONGITUDE"));
                  break;
                }
              }
            }
          }
          adapter.endRead();
        }
        // Otherwise position represents visit order in view
        else {
          int id = -1;
          Cursor cursor = adapter.cursor;
          adapter.beginRead();
          // Resets the cursor so a failed move cannot leave it on a stale row.
          cursor.moveToPosition(-1);
          for(int i = 0, count = adapter.getItemCount(); i < count; i++) {
            cursor.moveToPosition(i);
            int visit_order_in_view = SqlDatabase.getInt(cursor, "ZVISIT_ORDER_IN_VIEW");
            if(visit_order_in_view == selectedPosition) {
              // Take the nearest preceding row that has an id
              int j = i;
              // Walks back from the matched row, for example matched row 5 with row 4 id -2 and
              // row 3 id 17 yields row 3's coordinates; a match on row 0 never enters the loop, so
              // id stays -1 and null is returned.
              while((j - 1 >= 0)) {
                if(j < cursor.getCount()) {
                  cursor.moveToPosition(--j);
                  id = SqlDatabase.getInt(cursor, "_id");
                  if(id >= 0) {
                    break;
                  }
                }
                else
                  break;
              }
              // If every preceding row had a negative id, id holds the last one read and no
              // location is made.
              if(id >= 0) {
                l =
                    new org.mapsforge.a.a.a_2(
                        GuideQueryBase.getDouble(cursor, "ZA_ZLATITUDE"),
                        GuideQueryBase.getDouble(cursor, "ZA_ZLONGITUDE"));
              }
              break;
            }
          }
          adapter.endRead();
        }
      }
      return l;
    }

    @Override
    public boolean isFinishing() {
      // The holders check this before binding tags, data and actions.
      return destroyed;
    }

  };

  @Override
  protected final Cursor[] loadCursors(int dayNumber) {
    // The day number is passed on as the day index used in the visit query.
    return buildCursors(dayNumber);

  }

  @Override
  public final void showPickerDialog(int direction, int poiId, int visitId) {
    // Defaults to hiding hidden items when there is no view model or session yet.
    boolean showHidden = false;
    TripViewModel model = getViewModel();
    if(model != null) {
      TripSession session = model.getSession();
      if(session != null) {
        showHidden = session.showHidden;
      }
    }

    ListFragmentLauncher.showPickerWithHidden(direction, poiId, visitId, showHidden, getChildFragmentManager());
  }

  @Override
  public final void handleResult(final int requestCode, final int dialogCode) {
    // Only request 1040 is handled here; every result, handled or not, still goes to the
    // superclass below.
    if(requestCode == 1040) {
      switch(dialogCode) {
      // Code 900000 rebuilds the current day's cursors and reloads with no visit selected.
      case 900000:
        TaskRunner.execute(new BackgroundTask() {

          @Override
          public Object doInBackground() throws Exception {
            try {
              cursors = loadCurrentCursors();
            }
            catch(Exception e) {
              ErrorLogger.log(e, false);
            }
            return null;
          }

          @Override
          public void onPostExecute(Object result) {
            if(isViewDestroyed()) {
              return;
            }
            reloadAt(-1, -1, 1);
          }

        });
        break;
      case 12111112:
        TaskRunner.execute(new BackgroundTask() {

          @Override
          public Object doInBackground() throws Exception {
            try {
              TripSession session = getViewModel().getSession();
              boolean showHidden = session.showHidden;
              // Flips showHidden on the shared session before loading, so the new cursors follow
              // the new setting.
              session.showHidden = !showHidden;
              cursors = loadCurrentCursors();
            }
            catch(Exception e) {
              ErrorLogger.log(e, false);
            }

            return null;
          }

          @Override
          public void onPostExecute(Object result) {
            if(isViewDestroyed()) {
              return;
            }
            reloadAt(-1, -1, 1);

          }

        });
        break;

      case 12111113:
        // Code 12111113 opens the accommodation PDF; it does not touch the cursors.
        PdfOpener.open(900001, getActivity(), false, TripAction.ACCOMODATION);
        break;

      default:
        break;
      }
    }

    super.handleResult(requestCode, dialogCode);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Runs after the base teardown; holder constructors and binds read this field when they run,
    // so later calls get null.
    listener = null;
  }

  @Override
  protected final BaseTripAdapter createAdapter(Cursor cursor) {
    // Each new cursor gets a fresh adapter, so the premium flag below is read again per adapter.
    return new TripVisitAdapter(cursor);
  }

  final class TripVisitAdapter extends BaseTripAdapter {
    
    /**
     * Read once at construction from DebugLog.isEnabled; it chooses whether a day's first activity
     * can use the large-picture layout.
     */
    private final boolean premium;

    public TripVisitAdapter(Cursor cursor) {
      super(cursor);
      premium = DebugLog.isEnabled();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder vh = null;
      // View types map to layouts: 4 free text, 3 activity, 10 activity with large picture, 1
      // point of interest, 0 separator; getItemViewType can also return -1 and 15, which no branch
      // here handles, so vh stays null.
      if(viewType == 4) {
        View itemView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_fragment_free_txt_row, parent, false);
        vh = new FreeTextViewHolder(itemView);
      }
      else if(viewType == 3) {
        View itemView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_fragment_activity_row, parent, false);
        vh = new ActivityViewHolder(itemView, viewType, listener);
      }
      else if(viewType == 10) {
        View itemView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_fragment_activity_new_row, parent, false);
        vh = new ActivityLargePicViewHolder(itemView, viewType, listener);
      }
      else if(viewType == 1) {
        View itemView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_fragment_poi_activity_large_pic_row, parent, false);
        vh = new PoiLargePicViewHolder(itemView, listener);
      }
      else if(viewType == 0) {
        vh = createSeparatorHolder(parent);
      }
      return vh;
    }

    @Override
    public final int getItemViewType(int position) {
      try {
        Cursor cursor = (Cursor) getItem(position);
        // A null cursor or one not on a row gives -1.
        if(cursor == null || cursor.getPosition() < 0) {
          return -1;
        }

        String visitType = SqlDatabase.getString(cursor, "ZTYPE");

        // Type names are compared ignoring case, so "Free_Text" also gives 4.
        if("free_text".equalsIgnoreCase(visitType)) {
          return 4;
        }
        boolean isActivity = "activity".equalsIgnoreCase(visitType);
        boolean isDayPeriod = true;
        // First activity of a day period may be shown with a large picture
        if(isActivity && premium
            && SqlDatabase.getInt(cursor, "ZVISIT_ZPERIODTYPE") == PeriodType.DAY.idMtrip
            && cursor.getPosition() == 0) {
          // Only a premium adapter's first row, when it is an activity of a day period, reaches
          // here.
          String tmpactivpics = SqlDatabase.getString(cursor, "ZPICTURE_CURSOR");
          if(!StringUtils2.isEmpty(tmpactivpics) && SqlDatabase.getInt(cursor, "ZA_ZIDSHARE") > 0) {
            // Splitting on a double bar gives an empty array only when the text is made of
            // separators alone, for example "||||"; any other text returns 10 at once.
            String[] picarr = tmpactivpics.split("\\|\\|");
            if(picarr.length > 0) {
              return 10;
            }
            if(SqlDatabase.getInt(cursor, "ZVISIT_ZPERIODTYPE") != PeriodType.DAY.idMtrip) {
              isDayPeriod = false;
            }
          }
          else if(SqlDatabase.getInt(cursor, "ZVISIT_ZPERIODTYPE") != PeriodType.DAY.idMtrip) {
            isDayPeriod = false;
          }
          if(isDayPeriod) {
            // An activity with an empty or ghost-city guide code and no departure airport code
            // falls back to the plain activity row.
            String code = SqlDatabase.getString(cursor, "ZGUIDE_SKU");
            if(GuideQueries.isEmptyOrGhostCity(code)
                && StringUtils2.isEmpty(SqlDatabase.getString(cursor, "ZDS_ZDEPARTURE_IATA"))) {
              return 3;
            }
            // With no travel type, the configured current guide is checked instead; a ghost-city
            // guide or an empty guide code also gives 3.
            String tt = SqlDatabase.getString(cursor, "ZVOYAGE_ZTRAVELTYPE");
            if(StringUtils2.isEmpty(tt)) {
              AppConfig.load(getContext());
              if(GuideQueries.isGhostCity(AppConfig.currentGuide) || StringUtils2.isEmpty(code)) {
                return 3;
              }
            }
          }
          return 10;
        }
        if(isActivity) {
          return 3;
        }
        // Accommodation-period rows get type 15, which is checked before the separator flag.
        if(SqlDatabase.getInt(cursor, "ZVISIT_ZPERIODTYPE") == PeriodType.ACCOMMODATION.idMtrip) {
          return 15;
        }
        if(SqlDatabase.getInt(cursor, "ZPOI_IS_SEPARATOR_VIEW") == 1) {
          return 0;
        }
        return 1;
      }
      catch(Exception e1) {
        ErrorLogger.log(e1, false);
        // Any read error makes the row a separator.
        return 0;
      }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
      try {
        getClass().getName();
        new Profiler();

        // A closed cursor can still reach binding after a swap, so nothing is bound.
        if(cursor.isClosed()) {
          return;
        }
        // The type is worked out again from the position, so it always matches the holder made in
        // onCreateViewHolder.
        int viewType = getItemViewType(position);
        Integer.valueOf(viewType);

        if(viewType == 4) {
          FreeTextViewHolder rh = (FreeTextViewHolder) holder;
          TripItemListener l = listener;
          // Visit comments take priority; the description HTML is shown only when there are no
          // comments, and the text stays hidden if that HTML is empty or does not parse.
          String comments = GuideQueryBase.getStringOrEmpty(cursor, "ZVISIT_ZCOMMENTS");
          if(StringUtils2.isEmpty(comments)) {
            rh.text.setVisibility(View.GONE);
            String htmlText = GuideQueryBase.getStringOrEmpty(cursor, "ZDESCRIPTION_ZTEXTHTML");
            if(!StringUtils2.isEmpty(htmlText)) {
              Spanned span = NetworkUtils.fromHtml(htmlText, rh.text.getResources());
              if(span != null) {
                rh.text.setText(span);
                rh.text.setVisibility(View.VISIBLE);
              }

            }
          }
          else {
            rh.text.setVisibility(View.VISIBLE);
            Spanned span = NetworkUtils.fromHtml(comments, rh.text.getResources());
            rh.text.setText(span);
          }

          // Data, tags and actions all pass the destroyed flag, read through the listener.
          TagViewBinder.bindData(rh.data, SqlDatabase.getString(cursor, "ZVISIT_ZDATA"), l.isFinishing());
          TagViewBinder.bindTags(rh.tags, SqlDatabase.getString(cursor, "ZVISIT_ZTAGS"), l.isFinishing());

          RowActionsBinder.bind(rh.actions, l.isFinishing());
        }
        else if(viewType == 3) {
          ActivityViewHolder holder2 = (ActivityViewHolder) holder;

          holder2.bind(cursor, listener);

        }

        else if(viewType == 10) {
          ActivityLargePicViewHolder holder2 = (ActivityLargePicViewHolder) holder;
          holder2.bind(cursor, listener);
        }
        else if(viewType == 1) {
          PoiLargePicViewHolder holder2 = (PoiLargePicViewHolder) holder;
          holder2.bind(cursor, listener);

        }
        else if(viewType == 0) {
          bindSeparatorRow(holder, position);
        }

      }
      catch(Exception e) {
        ErrorLogger.log(e, false);
      }
    }

  }

  // cursors[0]: visit rows, cursors[1]: accommodation rows, cursors[2]: has-visit flag
  private MatrixCursor[]
      buildCursors(final int dayIndex) {
    // Slot 0 holds visit rows and period headers, slot 1 holds accommodation rows, slot 2 holds a
    // single has-visit flag row.
    MatrixCursor[] currentCursors = new MatrixCursor[3];
    currentCursors[0] = new MatrixCursor(SqlColumns.COLUMNS);
    currentCursors[1] = new MatrixCursor(SqlColumns.COLUMNS);
    currentCursors[2] = new MatrixCursor(new String[] {"ZVISIT_HAS_VISIT"});
    Integer zero = 0;
    new Profiler();

    Cursor visitsCursor = null;
    try {
      // Without an activity the three cursors are returned empty, so slot 2 has no flag row
      // either.
      if(getActivity() == null) {
        return currentCursors;
      }

      GroupInfo groupInfo =
          GroupInfo.loadCurrent(DatabaseHelper.getDatabase(getContext()));
      Context ctx = getContext();
      Locale loc = AppSettings.getLocale(ctx);
      // Start times are read and written in 12-hour form with AM/PM, using the app locale.
      SimpleDateFormat timeParser = new SimpleDateFormat("hh:mm a", loc);

      TripSession session = getViewModel().getSession();
      // The flag row is added before the query, so it is present even if reading visits fails.
      currentCursors[2].addRow(new Object[] {session.hasVisits ? 1 : 0});

      visitsCursor =
          TripVisitUpdater.queryVisits(dayIndex, session.tripId,
                                       DatabaseHelper.getDatabase(getContext()));

      boolean readOnly = getViewModel().isReadOnly();
      Calendar tmpcal = Calendar.getInstance();

      ArrayList<Integer> finishedList = new ArrayList<Integer>();

      DebugLog.isEnabled();
      new StringBuilder("getPoisVisitTravel.parse count ").append("");
      new Profiler();
      int dayorder = 1;
      // Stops early once the view is destroyed, returning only the rows built so far.
      while(visitsCursor != null && visitsCursor.moveToNext() && !isViewDestroyed()) {
        int poiIdMtrip = SqlDatabase.getInt(visitsCursor, "ZPERIODTYPE_ZIDMTRIP");
        // The header row's id is the negated period type id, which keeps it apart from the
        // positive visit ids.
        PoiDao poi = new PoiDao(-poiIdMtrip);

        poi.isVisitRow = true;

        poi.name = SqlDatabase.getString(visitsCursor, "ZPERIODTYPE_ZNAME");


        poi.typeId = poiIdMtrip;
        poi.dayNumber = dayIndex;
        boolean isAccomodation = SqlDatabase.getInt(visitsCursor, "ZPERIODTYPE_ZISACCOMMODATION") == 1;
        int AcidMtrip = SqlDatabase.getInt(visitsCursor, "_id");
        // A row counts as real when it is an accommodation or has a positive visit id.
        poi.hasRow = isAccomodation || AcidMtrip > 0;
        int imagesNumber = -1;

        // A period is marked as seen on its first row even if no header is added then, so later
        // rows of that period never add one.
        if(!isAccomodation && !finishedList.contains(poiIdMtrip)) {
          finishedList.add(poiIdMtrip);
          // Period header row, except for day periods
          if((poi.hasRow && poiIdMtrip != PeriodType.DAY.idMtrip)) {

            // MatrixCursor.addRow throws when the array length differs from the column count, so
            // this header array must stay aligned with SqlColumns.COLUMNS just like the visit row
            // below.
            currentCursors[0].addRow(new Object[] {poi.id, poi.rating, poi.name,
                poi.subtitle, poi.description, poi.dayNumber, poi.typeId, poi.categoryId,
                poi.getLatitude(), poi.getLongitude(), poi.cityId, poi.subjectId, poi.isFavorite ? 1 : 0,
                poi.isVisitRow ? 1 : 0, poi.hasRow ? 1 : 0, poi.symbol, -1, "", "",
                poi.municipality, "", poi.cityArea, "", "", -1, "", "", "", "",
                poi.periodOrder, "", "", zero, "", "", -1, -1, "", -1, "", poi.shareId,
                ""});
          }
        }
        // Only rows with a positive visit id produce a visit or accommodation entry.
        if(AcidMtrip > 0) {

          float rating_poi = visitsCursor.getFloat(visitsCursor.getColumnIndex("ZA_ZRATING"));
          int duration = SqlDatabase.getInt(visitsCursor, "ZVISIT_ZVISIT_DURATION");
          String starttime = SqlDatabase.getString(visitsCursor, "ZVISIT_ZSTART_TIME");
          String endtime = "";
          // The end time is the start time plus the duration in minutes, for example "09:30 AM"
          // plus 90 gives "11:00 AM"; if parsing fails the end time stays empty.
          if(duration > 0 && !StringUtils2.isEmpty(starttime)) {
            try {
              tmpcal.setTime(timeParser.parse(starttime));
              tmpcal.add(Calendar.MINUTE, duration);
              endtime = timeParser.format(tmpcal.getTime());
            }
            catch(Exception e) {
              ErrorLogger.log(e, false);
            }
          }
          String category = SqlDatabase.getString(visitsCursor, "ZCATEGORY_ZNAME");

          String comments = SqlDatabase.getString(visitsCursor, "ZVISIT_ZCOMMENTS");
          if(!StringUtils2.isEmpty(comments)) {
            // Newlines become line breaks because comments are later shown through fromHtml.
            comments = comments.replaceAll("\n", "<br>");
          }

          int placeIdMtrip = SqlDatabase.getInt(visitsCursor, "ZA_ZIDMTRIP");
          // A positive place id selects the point-of-interest description; otherwise the
          // shared-place description is used.
          String description = SqlDatabase.getString(visitsCursor,
              placeIdMtrip > 0 ? "ZDESCRIPTION_POI_ZTEXTHTML" : "ZDESCRIPTION_POISHARE_ZTEXTHTML");
          if(!StringUtils2.isEmpty(description)) {
            description = WebViewHelper.htmlToText(WebViewHelper.prepareHtml(description)).trim();
          }

          String tmpvoyage = GuideQueryBase.getStringOrEmpty(visitsCursor, "ZGUIDE_TRAVEL_TYPE");
          // Expects exactly four parts, for example "a###b###3###c"; an empty value gives one part
          // and "a###b###3###" gives three, since trailing empty parts are dropped, and both fall
          // back to the current guide, "", "-1" and "".
          String ttmp[] = tmpvoyage.split("###");
          if(ttmp == null || ttmp.length != 4) {
              ttmp = new String[4];
              AppConfig.load(ctx);
              ttmp[0] = AppConfig.currentGuide;
              ttmp[1] = "";
              ttmp[2] = "-1";
              ttmp[3] = "";
          }
          String poiImage = null;
          String posImagePoisArray = SqlDatabase.getString(visitsCursor, "ZA_ZPICTURE");
          if(!StringUtils2.isEmpty(posImagePoisArray)) {
            String separator[] = posImagePoisArray.split("###");
            // The picture value must be "image###count"; "img###" splits into one part and yields
            // no image. A non-numeric count makes Integer.valueOf throw, which the outer catch
            // logs, ending the scan.
            if(separator.length == 2) {
              poiImage = separator[0];
              if(!StringUtils2.isEmpty(separator[1])) {
                imagesNumber = Integer.valueOf(separator[1]);
              }
            }
          }

          String visitType = SqlDatabase.getString(visitsCursor, "ZTYPE");
          String poiName = SqlDatabase.getString(visitsCursor, "ZA_ZNAME");

          // Accommodation rows go to slot 1 and carry no comments, reservation code, room type,
          // picture list or related list.
          if(isAccomodation) {
            comments = "";
          }

          // The values follow the order of SqlColumns.COLUMNS; the review flag is read from the
          // row only when the trip is editable and the group allows reviewing activities,
          // otherwise it is 0.
          currentCursors[isAccomodation ? 1 : 0].addRow(new Object[] {AcidMtrip, rating_poi,
              poiName, poiImage, category, dayIndex, poiIdMtrip, dayorder,
              visitsCursor.getDouble(visitsCursor.getColumnIndex("ZA_ZLATITUDE")),
              visitsCursor.getDouble(visitsCursor.getColumnIndex("ZA_ZLONGITUDE")),
              SqlDatabase.getInt(visitsCursor, "ZVISIT_ZORDERINPERIOD"), placeIdMtrip, zero, zero, zero,
              SqlDatabase.getString(visitsCursor, "ZCITYAREA_ZNAME"),
              SqlDatabase.getInt(visitsCursor, "ZSUBJECT_ZIDMTRIP"),
              SqlDatabase.getString(visitsCursor, "ZSYMBOL"),
              SqlDatabase.getString(visitsCursor, "ZA_ZMUNICIPALITY"), starttime,
              visitType,
              description, endtime,
              "Not classified".equalsIgnoreCase(category) ? ""
                  : SqlDatabase.getString(visitsCursor, "ZCATEGORY_ZSYMBOL"),
              SqlDatabase.getInt(visitsCursor, "ZA_ZIDSHARE"),
              comments,
              isAccomodation ? "" : SqlDatabase.getString(visitsCursor, "ZVISIT_ZRESERVATION_CODE"),
              isAccomodation ? "" : SqlDatabase.getString(visitsCursor, "ZVISIT_ZTYPE_OF_ROOM"),
              SqlDatabase.getString(visitsCursor, "ZVISIT_ZTAGS"), imagesNumber,
              isAccomodation ? "" : SqlDatabase.getString(visitsCursor, "ZPICTURE_CURSOR"),
              isAccomodation ? "" : SqlDatabase.getString(visitsCursor, "ZPOI_RELATED_CURSOR"),
              visitsCursor.getPosition(),
              ttmp[0], ttmp[1],
              (!readOnly && groupInfo != null && groupInfo.canReviewActivities) ?
                  SqlDatabase.getInt(visitsCursor, "ZA_REVIEWABLE") : 0,
              SqlDatabase.getInt(visitsCursor, "ZVISIT_ZISOPTIONEL"),
              SqlDatabase.getString(visitsCursor, "ZVISIT_ZBOOKING_URL"),
              StringUtils2.toInt(ttmp[2]), ttmp[3],
              SqlDatabase.getInt(visitsCursor, "ZVISIT_ZCREATORID"), "",
          });
          // Only these visit types advance the day order
          if("general".equalsIgnoreCase(visitType)
              || "activity".equalsIgnoreCase(visitType)
              || "tour".equalsIgnoreCase(visitType)
              || "accommodation".equalsIgnoreCase(visitType)) {
            // Only these types advance the order, so after a general visit numbered 1, a free-text
            // row and the following activity both get 2.
            ++dayorder;
          }
        }
      }

    }
    catch(Exception e) {
      // Any failure is logged and the rows added so far are still returned.
      ErrorLogger.log(e, false);
    } finally {
      // The query cursor is closed on every path, including the early return when there is no
      // activity.
      NetworkUtils.closeQuietly(visitsCursor);
    }

    return currentCursors;
  }

  @Override
  protected final boolean bindViewHolder(View view, Cursor cursor) {
    try {
      // Returns false when binding throws, after logging the error.
      return new TripRowBinder(view, listener).bind(cursor);
    }
    catch(Exception e) {
      ErrorLogger.log(e, false);
    }
    return false;
  }

}
