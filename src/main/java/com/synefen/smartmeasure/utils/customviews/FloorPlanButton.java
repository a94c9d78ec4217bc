/*
 * A tappable tile that pairs an inflated image and text and recolours itself while touched. It
 * draws a dark background at rest and a primary-colour background with black tint while pressed.
 * The sticky attribute decides whether the pressed look stays after release. onTouchEvent tracks
 * the pressed state across down, up and cancel events, then hands every event to RelativeLayout so
 * normal click handling still runs.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

public class FloorPlanButton extends RelativeLayout implements View.OnClickListener{

    private TextView textView;
    private ImageView imageView;

    private boolean sticky;
    private boolean pressed = false;
    final Rect drawingRect = new Rect();
    /**
     * Holds the pressed state from before the current touch, so sticky buttons can tell a first
     * press from a repeat press.
     */
    private boolean previouslyPressed;
    private boolean clicked = false;

    public FloorPlanButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(getContext(), R.layout.floor_plan_button, this);

        TypedArray t = getContext().obtainStyledAttributes(attrs,
                R.styleable.FloorPlanButton);

        // Styleable indices 0, 1 and 2 hold the text, the image drawable and the sticky flag;
        // sticky defaults to false.
        Drawable imageRes = t.getDrawable(1);
        CharSequence textRes = t.getText(0);
        sticky = t.getBoolean(2, false);


        t.recycle();

        imageView = (ImageView) view.findViewById(R.id.floor_plan_button_image);
        imageView.setImageDrawable(imageRes);

        textView = (TextView)view.findViewById(R.id.floor_plan_button_text);
        textView.setText(textRes);


        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
    }

    private void resetPressed() {
        pressed = false;
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        imageView.clearColorFilter();
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.sm_inactive_gray));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The highlighted look is applied on every ACTION_DOWN, whatever the previous state.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            previouslyPressed = pressed;
            clicked = true;
            pressed = true;
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.black));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!sticky) {
                resetPressed();
            } else {
                // getDrawingRect gives view-local bounds, which matches the local coordinates that
                // event.getX/getY return.
                getDrawingRect(drawingRect);
                // A sticky button is reset only when the finger lifts outside its bounds on a
                // first press; a release inside, or any release after an earlier press, keeps it
                // highlighted.
                if (!(drawingRect.contains((int) event.getX(), (int) event.getY())) && !previouslyPressed) {
                    resetPressed();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // An abandoned gesture restores the look from before the touch.
            if (!sticky || !previouslyPressed) {
                resetPressed();
            }
        }

        // Passing the event on lets RelativeLayout's own press and click handling see it; its
        // return value decides whether later events in the gesture arrive here.
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Clears the flag that ACTION_DOWN set.
        clicked = false;

    }

}
