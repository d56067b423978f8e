/*
 * Shake page that listens to the accelerometer while visible and answers a strong shake with a
 * vibration and a toast that includes the event's sub type. show looks up the sensor and vibrator
 * services and registers the listener; hide unregisters it, so each show needs a matching hide to
 * stop the sensor. The sensor callback only vibrates and posts a message. The Handler is bound to
 * the thread that constructs this object, and that thread shows the toast.
 */
package com.nortafen.user.shake.page;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nortafen.R;
import com.nortafen.user.shake.model.ShakeEvent;
import com.nortafen.util.ChildPage;

public class ShakeSensorView
    implements android.view.View.OnClickListener, ChildPage
{

    public ShakeSensorView()
    {
        shakeListener = new SensorEventListener() {

            public void onAccuracyChanged(Sensor sensor, int i)
            {
            }

            public void onSensorChanged(SensorEvent sensorevent)
            {
                // Values are accelerations in m/s² per axis, including gravity. A device at rest
                // reads about 9.8 on its vertical axis, which stays below 19, while a reading of
                // 20 or -20 on any axis triggers.
                float x = sensorevent.values[0];
                float y = sensorevent.values[1];
                float z = sensorevent.values[2];
                // A strong acceleration on any axis counts as a shake
                if(Math.abs(x) > 19F || Math.abs(y) > 19F || Math.abs(z) > 19F)
                {
                    // vibrate takes milliseconds, so each trigger buzzes for 200 ms. Every reading
                    // above the threshold triggers again, so one shake can fire several times.
                    vibrator.vibrate(200L);
                    Message message = new Message();
                    // 15 is the only code the handler acts on; it ignores any other code.
                    message.what = 15;
                    handler.sendMessage(message);
                }
            }
        }
;
        handler = new Handler() {

            public void handleMessage(Message message)
            {
                super.handleMessage(message);
                switch(message.what)
                {
                case 15:
                    // event must be set through setEvent before a shake arrives.
                    Toast.makeText(fragment.getContext(), "\u6AA2\u6E2C\u5230\u6416\u6643\uFF0C\u57F7\u884C" + event.getSubType() + "\u52D5\u4F5C\uFF01", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
;
    }

    public void init(Bundle bundle, Fragment host)
    {
        fragment = host;
    }

    public void bindView(View view, int layoutId, ViewGroup parent)
    {
        rootView = view.findViewById(layoutId);
    }

    public void setEvent(ShakeEvent shakeevent)
    {
        event = shakeevent;
    }

    public void setListener(com.nortafen.util.ChildPage.PageListener pagelistener)
    {
        listener = pagelistener;
    }

    @Override
    public void show()
    {
        rootView.setVisibility(View.VISIBLE);
        // Services are looked up again on every show, and only then is the listener registered at
        // normal delay.
        initServices();
        registerSensor();
    }

    @Override
    public void hide()
    {
        rootView.setVisibility(View.GONE);
        unregisterSensor();
    }

    public void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.btn_shake_event_action_close:
            return;
        }
    }

    private void initServices()
    {
        // Both services come from the host activity, so init must have run and the fragment must
        // be attached.
        sensorManager = (SensorManager)fragment.getActivity().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator)fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void registerSensor()
    {
        // getSystemService may return null.
        if(sensorManager != null)
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * If hide runs before any show, sensorManager is still null and this does nothing.
     */
    private void unregisterSensor()
    {
        if(sensorManager != null)
            sensorManager.unregisterListener(shakeListener);
    }

    private ChildPage.PageListener listener;
    private View rootView;
    private SensorManager sensorManager;
    /**
     * Created once in the constructor, so the same instance that was registered can be
     * unregistered in hide.
     */
    private SensorEventListener shakeListener;
    private Vibrator vibrator;
    private ShakeEvent event;
    Fragment fragment;
    Handler handler;
}
