package com.zalvidor.psx.capture.device;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Watch device orientation and update the value.
 * <p>
 * The orientation is snapped to multiples of 90. A new value is only accepted once the
 * angle has moved more than half way (45 degrees) plus
 * {@link OrientationListener#DEBOUNCE DEBOUNCE} away from the current one, to
 * avoid flipping back and forth on angles near the boundary
 */
public class OrientationListener extends OrientationEventListener
{
    private static final int DEBOUNCE = 5;

    private int mOrientation;

    public OrientationListener(final Context context)
    {
        super(context, SensorManager.SENSOR_DELAY_UI);
        mOrientation = ORIENTATION_UNKNOWN;
    }

    @Override
    public void onOrientationChanged(final int angle)
    {
        if (angle == ORIENTATION_UNKNOWN)
        {
            return;
        }

        if (passesDebounce(angle, mOrientation))
        {
            // Rounds to the nearest multiple of 90 and wraps 360 to 0. For example, 320 / 90 =
            // 3.56 rounds to 4, giving 360 % 360 = 0.
            mOrientation = (Math.round((float) angle / 90) * 90) % 360;
        }
    }

    public int getOrientation()
    {
        // Reports 0 until the first reading has been accepted.
        return mOrientation == ORIENTATION_UNKNOWN ? 0 : mOrientation;
    }

    private boolean passesDebounce(final int newOrientation, final int oldOrientation)
    {
        final int degreesDelta = Math.abs(newOrientation - oldOrientation);
        // Takes the shorter way round the circle, so 350 against 0 gives a delta of 10, not 350.
        final int boundedDegreesDelta = Math.min(degreesDelta, 360 - degreesDelta);
        return boundedDegreesDelta >= (45 + DEBOUNCE);
    }
}
