package com.velbevik.view.fragment.period;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.globaltravel.app.R;
import com.velbevik.dao.SqlDatabase;
import com.velbevik.tools.StringUtils2;

/**
 * Periods of a trip day (morning, afternoon, ...). Its PeriodHolder shows a visit's period in
 * the trip rows.
 */
public class PeriodListFragment extends Fragment {

    /**
     * The period line of a row (view periodTV): the period name, then the start time when
     * showTime is set and the day number when showDay is set.
     */
    public static class PeriodHolder {

        private final boolean showTime;
        private final boolean showDay;
        private final TextView periodView;

        public PeriodHolder(boolean showTime, boolean showDay, View view) {
            this.showTime = showTime;
            this.showDay = showDay;
            this.periodView = (TextView) view.findViewById(R.id.periodTV);
        }

        public void setVisibility(int visibility) {
            periodView.setVisibility(visibility);
        }

        public void bind(Cursor cursor) {
            StringBuilder text = new StringBuilder(StringUtils2.nullToEmpty(SqlDatabase.getString(cursor, "ZPERIODTYPE_ZNAME")));
            String start = SqlDatabase.getString(cursor, "ZVISIT_ZSTART_TIME");
            if (showTime && !StringUtils2.isEmpty(start)) text.append(' ').append(start);
            if (showDay) {
                text.append(' ').append(periodView.getContext().getString(R.string.Day__d,
                        SqlDatabase.getInt(cursor, "ZVISIT_ZDAYNUMBER")));
            }
            periodView.setText(text.toString().trim());
        }
    }
}
