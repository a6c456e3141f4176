// Stand-in for the HorizontalCalendar library (devs.mulham.horizontalcalendar), which no served registry has:
// told which day the user tapped.
package devs.mulham.horizontalcalendar;

import java.util.Date;

public abstract class HorizontalCalendarListener {
    public abstract void onDateSelected(Date date, int position);
}
