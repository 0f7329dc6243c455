// Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: a Toast
// whose text sits on a colour that tells error, info and success apart.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    private static final int ERROR = Color.rgb(0xD5, 0x00, 0x00);
    private static final int INFO = Color.rgb(0x3F, 0x51, 0xB5);
    private static final int SUCCESS = Color.rgb(0x38, 0x8E, 0x3C);

    public static Toast error(Context context, CharSequence message) { return make(context, message, Toast.LENGTH_SHORT, ERROR); }
    public static Toast error(Context context, CharSequence message, int duration) { return make(context, message, duration, ERROR); }
    public static Toast info(Context context, CharSequence message) { return make(context, message, Toast.LENGTH_SHORT, INFO); }
    public static Toast success(Context context, CharSequence message) { return make(context, message, Toast.LENGTH_SHORT, SUCCESS); }

    /**
     * The text sits on a flat colour with no icon, unlike Toasty, whose error, info and success
     * toasts show an icon by default.
     */
    private static Toast make(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(24, 16, 24, 16);
        toast.setView(view);
        return toast;
    }
}
