package com.nortafen.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortafen.R;

import java.util.ArrayList;

/**
 * The app's dialog: a message (or a list's title) with up to two buttons, a single-choice list,
 * or the two share options (Facebook, LINE). The static show methods give a toast; showMessage
 * gives a message box that the next tap closes.
 */
public class MessageDialog extends Dialog {

    // The dialog now on screen; the editor screens cancel it on any touch.
    private static MessageDialog current;

    private ListView listView;
    private int selectedIndex;

    /**
     * The two share options, getFirstOption (Facebook) and getSecondOption (LINE).
     */
    public MessageDialog(Context context) {
        this(context, null, null, 0, 0, 0);
        findViewById(R.id.layout_alertdialog_options).setVisibility(View.VISIBLE);
    }

    public MessageDialog(Context context, int messageRes, int positiveRes) {
        this(context, context.getString(messageRes), positiveRes);
    }

    public MessageDialog(Context context, String message, int positiveRes) {
        this(context, message, null, 0, positiveRes, 0);
    }

    public MessageDialog(Context context, int messageRes, int positiveRes, int negativeRes) {
        this(context, context.getString(messageRes), null, 0, positiveRes, negativeRes);
    }

    public MessageDialog(Context context, int titleRes, ArrayList<String> items, int positiveRes, int negativeRes) {
        this(context, context.getString(titleRes), items, 0, positiveRes, negativeRes);
    }

    /**
     * A list of items to pick one from, starting at selectedIndex. A button text of 0 leaves that
     * button out.
     */
    public MessageDialog(Context context, String title, ArrayList items, int selectedIndex, int positiveRes, int negativeRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        TextView messageView = (TextView) findViewById(R.id.text_alertdialog_message);
        messageView.setText(title);
        messageView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        this.selectedIndex = selectedIndex;
        listView = (ListView) findViewById(R.id.list_alertdialog);
        if (items != null) {
            listView.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_single_choice, items.toArray()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MessageDialog.this.selectedIndex = position;
                }
            });
            listView.setVisibility(View.VISIBLE);
        }
        showButton(getPositiveButton(), positiveRes);
        showButton(getNegativeButton(), negativeRes);
    }

    private static void showButton(View button, int textRes) {
        if (textRes != 0) {
            ((Button) button).setText(textRes);
            button.setVisibility(View.VISIBLE);
        }
    }

    public View getPositiveButton() {
        return findViewById(R.id.btn_alertdialog_positive);
    }

    public View getNegativeButton() {
        return findViewById(R.id.btn_alertdialog_negative);
    }

    public View getFirstOption() {
        return findViewById(R.id.btn_alertdialog_first);
    }

    public View getSecondOption() {
        return findViewById(R.id.btn_alertdialog_second);
    }

    /**
     * Sets the list's choice mode (ListView.CHOICE_MODE_SINGLE is 1) and checks the selected item.
     */
    public void setChoiceMode(int choiceMode) {
        listView.setChoiceMode(choiceMode);
        listView.setItemChecked(selectedIndex, true);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * mode 0: only the dialog's buttons close it; 1: a tap outside or the back key closes it too;
     * 2: the back key closes it too.
     */
    public void show(int mode) {
        setCancelable(mode != 0);
        setCanceledOnTouchOutside(mode == 1);
        current = this;
        show();
    }

    @Override
    public void dismiss() {
        if (current == this) {
            current = null;
        }
        super.dismiss();
    }

    public static MessageDialog getCurrent() {
        return current;
    }

    /**
     * A toast of the string; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(Context context, int textRes, int duration) {
        Toast.makeText(context, textRes, duration).show();
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * The string in a message box without buttons, which a tap outside it closes.
     */
    public static void showMessage(Context context, int textRes) {
        new MessageDialog(context, textRes, 0).show(1);
    }
}
