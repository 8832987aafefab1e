// Stand-in for the XPopup library (not served): the builder that shows custom popups.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {
    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Returns the popup unchanged, whereas XPopup's builder also passes its settings to the
         * popup.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }
    }
}
