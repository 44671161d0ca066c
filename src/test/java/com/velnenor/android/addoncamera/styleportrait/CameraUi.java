package com.velnenor.android.addoncamera.styleportrait;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.cameracommon.R;
import com.velnenor.android.addoncamera.styleportrait.controller.StateMachine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** What a user does on the camera screen: start it, tap the shortcuts and the setting dialogs. */
final class CameraUi {
    private CameraUi() {
    }

    /** Starts the activity as the launcher (or a capturing app) does, terms accepted, style bar closed. */
    static <T extends Activity> ActivityController<T> launch(Class<T> cls, String action)
            throws Exception {
        Intent intent = new Intent(action).setClassName(RuntimeEnvironment.getApplication(),
                cls.getName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        CameraHost.run(controller.get(), 1500);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        if (terms != null && terms.isShowing()) {
            terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            CameraHost.run(controller.get(), 1500);
        }
        // A tap on the current style closes the style bar (when open), uncovering the shortcuts.
        View style = ((ViewGroup) controller.get().findViewById(com.velnenor.android
                .addoncamera.styleportrait.R.id.facebeauty_h_scroll_view)).findViewWithTag("SoftSkin");
        if (style != null && style.isShown()) {
            style.performClick();
            CameraHost.run(controller.get(), 500);
        }
        return controller;
    }

    static StateMachine.CaptureState state(Activity activity) throws Exception {
        return ((StateMachine) field(activity, "mStateMachine")).getCurrentState();
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // Declared higher up.
            }
        }
    }

    /** The shortcut tray's entries, in order. */
    static ViewGroup tray(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.left_container)).getChildAt(0);
    }

    static void tapShortcut(Activity activity, int index) throws Exception {
        tray(activity).getChildAt(index).performClick();
        CameraHost.run(activity, 200);
    }

    /** Taps the entry of the open dialogs that reads the text (or starts with it and ": "). */
    static void tap(Activity activity, String text) throws Exception {
        View view = find(activity.findViewById(R.id.setting_container), text);
        if (view == null) {
            throw new AssertionError("no entry " + text + " in " + texts(activity));
        }
        view.performClick();
        CameraHost.run(activity, 300);
    }

    static View find(View view, String text) {
        if (view instanceof TextView) {
            String t = ((TextView) view).getText().toString();
            if (t.equals(text) || t.startsWith(text + ": ")) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The last first: the dialog on top, its entries before its title.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the open dialogs, e.g. "[Aspect ratio, 16:9, 4:3, 1:1]". */
    static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.findViewById(R.id.setting_container), out);
        return "[" + out + "]";
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(out.length() > 0 ? ", " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
