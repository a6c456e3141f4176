// Stand-in for the HorizontalCalendar library (devs.mulham.horizontalcalendar), which no served registry has:
// fills the view with the days from the start date on, one a cell; the start date is marked
// first, and a tap marks that day instead and tells the listener.
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HorizontalCalendar {

    private static final int DAYS = 30;
    private static final int MARKED = Color.rgb(0xFE, 0xD8, 0x5D);

    private final HorizontalCalendarView calendarView;
    private HorizontalCalendarListener listener;
    private TextView marked;

    private HorizontalCalendar(Builder builder) {
        calendarView = (HorizontalCalendarView) builder.activity.findViewById(builder.viewId);
        String pattern = builder.showMonthName ? "EEE\nd\nMMM" : "EEE\nd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar day = Calendar.getInstance();
        day.setTime(builder.startDate);
        for (int i = 0; i < DAYS; i++) {
            final Date date = day.getTime();
            final int position = i;
            final TextView cell = new TextView(builder.activity);
            cell.setText(format.format(date));
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setPadding(24, 16, 24, 16);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (marked != null) {
                        marked.setBackgroundColor(Color.TRANSPARENT);
                    }
                    marked = cell;
                    cell.setBackgroundColor(MARKED);
                    if (listener != null) {
                        listener.onDateSelected(date, position);
                    }
                }
            });
            if (i == 0) {
                marked = cell;
                cell.setBackgroundColor(MARKED);
            }
            calendarView.days.addView(cell);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private final Activity activity;
        private final int viewId;
        private Date startDate = new Date();
        private boolean showMonthName = true;

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        public Builder startDate(Date startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder showMonthName(boolean showMonthName) {
            this.showMonthName = showMonthName;
            return this;
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }
}
