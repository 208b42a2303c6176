package com.android.gallery3d.photoeditor.filters;

import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.gallery3d.photoeditor.Photo;

import java.lang.reflect.Array;

/**
 * A photo filter: turns the texture of one photo into the texture of another, with an effect of
 * android.media.effect. Filters are run on the GL thread, where the effect context is made with
 * the GL context current there. They carry no state, so their parcel is empty.
 */
public abstract class Filter implements Parcelable {
    private static EffectContext sEffectContext;

    private Effect mEffect;

    /** A creator making filters of the class, for the CREATOR of each filter. */
    public static <T extends Filter> Parcelable.Creator<T> creatorOf(final Class<T> filterClass) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                try {
                    return filterClass.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("cannot make " + filterClass.getName(), e);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(filterClass, size);
            }
        };
    }

    /** The effect of the name, made once per filter. */
    protected Effect getEffect(String name) {
        if (mEffect == null) {
            if (sEffectContext == null) {
                sEffectContext = EffectContext.createWithCurrentGlContext();
            }
            mEffect = sEffectContext.getFactory().createEffect(name);
        }
        return mEffect;
    }

    /** Writes the result of the filter on src into dst. */
    public abstract void process(Photo src, Photo dst);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // a filter has no state to write
    }
}
