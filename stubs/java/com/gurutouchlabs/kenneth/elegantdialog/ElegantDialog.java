// Stand-in for com.github.Kennethss:ElegantDialog (not served): a dialog with a coloured top holding an icon, a
// title, a text, positive and negative buttons and a "got it" button, each button reported to the listener.
package com.gurutouchlabs.kenneth.elegantdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ElegantDialog {
    private final Dialog dialog;
    private final GradientDrawable background = new GradientDrawable();
    private final FrameLayout top;
    private final ImageView titleIconView;
    private final TextView titleTextView;
    private final TextView contentTextView;
    private final TextView positiveButtonTextView;
    private final TextView negativeButtonTextView;
    private final FrameLayout gotItButton;
    private final TextView gotItButtonTextView;
    private ElegantActionListeners listener;

    public ElegantDialog(Context context) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        background.setColor(Color.WHITE);
        root.setBackground(background);

        top = new FrameLayout(context);
        top.setPadding(padding, padding, padding, padding);
        titleIconView = new ImageView(context);
        top.addView(titleIconView, new FrameLayout.LayoutParams(padding * 4, padding * 4, Gravity.CENTER));
        root.addView(top);

        titleTextView = text(context, padding);
        titleTextView.setTextSize(18);
        root.addView(titleTextView);
        contentTextView = text(context, padding);
        root.addView(contentTextView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButtonTextView = text(context, padding);
        buttons.addView(negativeButtonTextView);
        positiveButtonTextView = text(context, padding);
        buttons.addView(positiveButtonTextView);
        root.addView(buttons);

        gotItButton = new FrameLayout(context);
        gotItButtonTextView = text(context, padding);
        gotItButton.addView(gotItButtonTextView);
        root.addView(gotItButton);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) listener.onCancelListener(d);
            }
        });
        positiveButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPositiveListener(ElegantDialog.this);
            }
        });
        negativeButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNegativeListener(ElegantDialog.this);
            }
        });
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onGotItListener(ElegantDialog.this);
            }
        });
    }

    private static TextView text(Context context, int padding) {
        TextView view = new TextView(context);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }

    public ElegantDialog setTitleIcon(Drawable icon) {
        titleIconView.setImageDrawable(icon);
        return this;
    }

    public ElegantDialog setCornerRadius(float radius) {
        background.setCornerRadius(radius);
        return this;
    }

    public ElegantDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ElegantDialog setTitleHidden(boolean hidden) {
        titleTextView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        return this;
    }

    public ElegantDialog setElegantActionClickListener(ElegantActionListeners listener) {
        this.listener = listener;
        return this;
    }

    public ElegantDialog setBackgroundTopColor(int color) {
        top.setBackgroundColor(color);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public ImageView getTitleIconView() {
        return titleIconView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getContentTextView() {
        return contentTextView;
    }

    public TextView getPositiveButtonTextView() {
        return positiveButtonTextView;
    }

    public TextView getNegativeButtonTextView() {
        return negativeButtonTextView;
    }

    public TextView getGotItButtonTextView() {
        return gotItButtonTextView;
    }

    public View getGotItButton() {
        return gotItButton;
    }
}
