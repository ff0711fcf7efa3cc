// Stand-in for ActiveAndroid's Configuration (no registry serves ActiveAndroid): the context and
// the model classes whose tables ActiveAndroid.initialize sets up.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Configuration {
    final Context context;
    final List<Class<? extends Model>> modelClasses;

    private Configuration(Context context, List<Class<? extends Model>> modelClasses) {
        this.context = context;
        this.modelClasses = modelClasses;
    }

    public static class Builder {
        private final Context context;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... classes) {
            for (Class<? extends Model> type : classes) {
                modelClasses.add(type);
            }
            return this;
        }

        /**
         * Carries only the context and the models; ActiveAndroid's builder also takes a database
         * name and version, defaulting to manifest values.
         */
        public Configuration create() {
            return new Configuration(context, new ArrayList<>(modelClasses));
        }
    }
}
