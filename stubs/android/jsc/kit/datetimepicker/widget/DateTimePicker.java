// Stand-in for jsc DateTimePicker's jsc.kit.datetimepicker.widget.DateTimePicker: hands on to a
// DatePickerDialog limited to the start..end range; the chosen day (at 00:00) goes to the
// ResultHandler. The Builder keeps the title and colours; the dialog shows the title when it is not
// empty and colours its OK and cancel buttons.
package jsc.kit.datetimepicker.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker {
    public enum ShowType {
        DAY
    }

    public interface ResultHandler {
        void handle(Date date);
    }

    public static class Builder {
        private final Context context;
        private String title = "";
        private Integer cancelTextColor;
        private Integer okTextColor;
        /**
         * This field and the four after it are stored, but show never reads them, so the platform
         * DatePickerDialog looks and behaves the same whatever they hold, unlike the library,
         * which applies them to its own picker.
         */
        private int selectedTextColor;
        private int textColor;
        private boolean keepLastSelected;
        private boolean showYMDHMLabel;
        private ShowType showType = ShowType.DAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            cancelTextColor = color;
            return this;
        }

        public Builder setOkTextColor(int color) {
            okTextColor = color;
            return this;
        }

        public Builder setSelectedTextColor(int color) {
            selectedTextColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setKeepLastSelected(boolean keep) {
            keepLastSelected = keep;
            return this;
        }

        public Builder setShowYMDHMLabel(boolean show) {
            showYMDHMLabel = show;
            return this;
        }

        public Builder setShowType(ShowType showType) {
            this.showType = showType;
            return this;
        }
    }

    private final Context context;
    private final ResultHandler handler;
    private final Date start;
    private final Date end;
    private final Builder builder;

    public DateTimePicker(Context context, ResultHandler handler, Date start, Date end, Builder builder) {
        this.context = context;
        this.handler = handler;
        this.start = start;
        this.end = end;
        this.builder = builder;
    }

    public void show(Date selected) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selected);
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                chosen.clear();
                chosen.set(year, month, dayOfMonth);
                if (handler != null) {
                    handler.handle(chosen.getTime());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(start.getTime());
        dialog.getDatePicker().setMaxDate(end.getTime());
        if (builder.title != null && !builder.title.isEmpty()) {
            dialog.setTitle(builder.title);
        }
        dialog.show();
        if (builder.okTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.okTextColor);
        }
        if (builder.cancelTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelTextColor);
        }
    }
}
