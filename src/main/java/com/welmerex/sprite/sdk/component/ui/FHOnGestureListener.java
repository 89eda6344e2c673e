/*
 * Turns gestures on a view into DOM events: a single tap fires "click" and a long press fires
 * "longTouch". For a selectable text view, a long press also tints the text, opens a bottom pop-up
 * offering copy or cancel, and on copy places the text on the clipboard and shows a toast. Double
 * taps are left unhandled.
 */
package com.welmerex.sprite.sdk.component.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.welmerex.sprite.sdk.R;
import com.welmerex.sprite.sdk.component.ui.actionsheet.FHCommBottomPopWindow;
import com.welmerex.sprite.sdk.component.ui.text.FHUIText;

import java.util.ArrayList;
import java.util.List;

public class FHOnGestureListener extends GestureDetector.SimpleOnGestureListener {


  private FHUIView view;

  public FHOnGestureListener(FHUIView view) {
    this.view = view;
  }


  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // Returning true consumes the tap.
    view.domObject.fire("click");
    return true;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    view.domObject.fire("longTouch");
    if (view instanceof FHUIText) {
      final FHUIText fhuiText = (FHUIText) view;
      if (fhuiText.selectable) {
        // The view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) view.getSysView().getContext();
        final FHCommBottomPopWindow mPopWindow = new FHCommBottomPopWindow(activity);
        List<String> list = new ArrayList<String>();
        // The order matters: onPopSelected treats index 0 as copy and any other index as cancel.
        list.add("复制");
        list.add("取消");
        mPopWindow.initPopItem(list);

        // Yellow at alpha 100 of 255 gives a translucent highlight while the pop-up is open.
        int color = Color.YELLOW;
        fhuiText.textView.setBackgroundColor(Color.argb(100, Color.red(color),
            Color.green(color), Color.blue(color)));

        FHCommBottomPopWindow.PopWindowListener mPopListener =
            new FHCommBottomPopWindow.PopWindowListener() {

          @Override
          public void onPopSelected(int index) {
            // Whichever item is chosen, the pop-up closes and the highlight is removed.
            mPopWindow.dismiss();
            fhuiText.resetBackgroundColor();
            if (index == 0) {
              ClipboardManager cm =
                  (ClipboardManager) (view.getSysView().getContext())
                      .getSystemService(Context.CLIPBOARD_SERVICE);
              ClipData clipData = ClipData.newPlainText("Sprite", fhuiText.getText());
              cm.setPrimaryClip(clipData);
              Toast.makeText(view.getSysView().getContext(), "文本已复制", Toast.LENGTH_LONG).show();
            }
          }
        };
        mPopWindow.setPopListener(mPopListener);
        // The pop-up is anchored to the fhbase view, falling back to fh_resizebase when the
        // activity has no fhbase.
        View baseView = activity.findViewById(R.id.fhbase);
        if (baseView == null) {
          baseView = (View) activity.findViewById(R.id.fh_resizebase);
        }
        mPopWindow.show(baseView);
      }

    }
  }
}
