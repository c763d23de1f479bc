/*
 * Binds views by reflection. inject walks only the target class's own declared fields and methods,
 * not inherited ones. It sets each @ViewInject field from findViewById and wires each @OnClick
 * method as a click listener. The activity form uses the window's decor view as the root, so views
 * must already be in place when it is called.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.app.Activity;
import android.view.View;

import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets the target's @ViewInject fields to the views found under root, and binds its @OnClick methods.
 */
public class ViewUtil {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object target, View root) {
        try {
            for (Field field : target.getClass().getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    // An id that is not found under root sets the field to null.
                    field.set(target, root.findViewById(viewInject.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (final Method method : target.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                // The method is called with the clicked view as its one argument. An id that is
                // not found here throws NullPointerException, and an exception thrown by the
                // method is rethrown unchecked.
                root.findViewById(onClick.value()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            method.invoke(target, v);
                        } catch (IllegalAccessException | InvocationTargetException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }
    }
}
