// Stand-in for HorizontalCalendar (devs.mulham.horizontalcalendar, not served): a strip of the
// days of a range in a HorizontalCalendarView; a tap on a day picks it and reports it to the
// listener. Today (or the range's first day) starts picked.
package devs.mulham.horizontalcalendar;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

public class HorizontalCalendar {

    private final List<Calendar> dates = new ArrayList<>();
    private final int datesOnScreen;
    private HorizontalCalendarListener calendarListener;
    private int selected;

    HorizontalCalendar(Builder builder) {
        datesOnScreen = builder.datesOnScreen;
        Calendar day = startOfDay(builder.start);
        Calendar last = startOfDay(builder.end);
        Calendar today = startOfDay(Calendar.getInstance());
        while (!day.after(last)) {
            if (day.getTimeInMillis() == today.getTimeInMillis()) {
                selected = dates.size();
            }
            dates.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        HorizontalCalendarView view = builder.activity.findViewById(builder.viewId);
        if (view != null) {
            view.setAdapter(new DateAdapter());
            // This only scrolls the picked day into view, whereas the library centres the selected
            // date in the strip.
            view.scrollToPosition(selected);
        }
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public HorizontalCalendarListener getCalendarListener() {
        return calendarListener;
    }

    public void setCalendarListener(HorizontalCalendarListener listener) {
        calendarListener = listener;
    }

    public Calendar getSelectedDate() {
        return dates.isEmpty() ? null : (Calendar) dates.get(selected).clone();
    }

    void pick(int position) {
        selected = position;
        if (calendarListener != null) {
            calendarListener.onDateSelected((Calendar) dates.get(position).clone(), position);
        }
    }

    private class DateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView day = new TextView(parent.getContext());
            day.setGravity(Gravity.CENTER);
            int width = parent.getWidth() > 0 ? parent.getWidth() / datesOnScreen : ViewGroup.LayoutParams.WRAP_CONTENT;
            day.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(day) { };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            TextView day = (TextView) holder.itemView;
            // Each cell shows only the weekday and the day of the month, whereas the library's
            // cells show the month, day and weekday by default.
            day.setText(DateFormat.format("EEE\ndd", dates.get(position)));
            day.setSelected(position == selected);
            day.setOnClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    int before = selected;
                    // A tap here marks the day and notifies the listener but does not scroll it to
                    // the centre, as the library does.
                    pick(at);
                    notifyItemChanged(before);
                    notifyItemChanged(at);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }
    }

    public static class Builder {
        private final Activity activity;
        private final int viewId;
        private Calendar start;
        private Calendar end;
        private int datesOnScreen = 5;

        public Builder(Activity activity, int viewId) {
            this.activity = activity;
            this.viewId = viewId;
        }

        public Builder range(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            datesOnScreen = count;
            return this;
        }

        public HorizontalCalendar build() {
            if (start == null || end == null || start.after(end)) {
                throw new IllegalStateException("the range needs a start before its end");
            }
            if (datesOnScreen <= 0) {
                throw new IllegalStateException("datesNumberOnScreen must be positive");
            }
            return new HorizontalCalendar(this);
        }
    }
}
