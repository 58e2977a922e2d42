package com.mellerex.ad;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state: a selection flag and a scroll offset.
 */
public class AutoScrollTextView$SavedState extends View.BaseSavedState {

        public static final Creator CREATOR = new SavedStateCreator();
		public boolean selected;
		public float scrollOffset;
        
        /**
         * The read order must match writeToParcel: a one-element boolean array first, then the
         * float.
         */
        private AutoScrollTextView$SavedState(Parcel in) {
            super(in);
            selected = false;
            scrollOffset = 0.0f;
            boolean[] values = new boolean[1];
            in.readBooleanArray(values);
            selected = values[0];
            scrollOffset = in.readFloat();
        }

		/**
		 * The byte argument is ignored; it only gives this constructor a distinct signature.
		 */
		AutoScrollTextView$SavedState(Parcel paramParcel, byte ignored) {
			this(paramParcel);
		}

		AutoScrollTextView$SavedState(Parcelable paramParcelable) {
			super(paramParcelable);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{selected});
            out.writeFloat(scrollOffset);
        }
        
    }
