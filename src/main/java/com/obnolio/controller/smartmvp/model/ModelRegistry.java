/*
 * Lazily creates one instance per model class and keeps it in a static map for the life of the
 * process. On the first request for a class, getModel instantiates it reflectively, stores it, and
 * calls its onCreate with the shared context. Later requests return the stored instance.
 */
package com.obnolio.controller.smartmvp.model;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;

public class ModelRegistry {

    private static Context appContext;
    private static final HashMap<Class<?>, SmartModel> models = new HashMap<>();

    private static <T extends SmartModel> T createModel(Class<T> modelClass) {
        if (modelClass == null || !(SmartModel.class.isAssignableFrom(modelClass))) {
            throw new IllegalArgumentException("your model must extends SmartModel");
        }
        try {
            // newInstance needs an accessible no-argument constructor. If it fails, the stack
            // trace is printed and the throw at the end of the method is reached.
            T model = modelClass.newInstance();
            ModelRegistry.models.put(modelClass, model);
            return model;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        throw new IllegalArgumentException("your model must extends SmartModel");
    }

    private static void initModel(@NonNull final SmartModel model) {
        model.onCreate(appContext);
    }

    public static <T extends SmartModel> T getModel(Class<T> modelClass) {
        // One lock guards the shared map for every model class.
        synchronized (ModelRegistry.class) {
            // A null class also takes this branch, since HashMap.get(null) returns null, and
            // createModel then rejects it.
            if (ModelRegistry.models.get(modelClass) == null) {
                initModel(createModel(modelClass));
            }
            return (T) ModelRegistry.models.get(modelClass);
        }
    }

}
