// Stand-in for NewbieGuide (com.github.huburt-Hu:NewbieGuide, not served here): entry point of the
// guide overlay; see core.Controller for the overlay itself.
package com.app.hubert.guide;

import android.app.Activity;
import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
