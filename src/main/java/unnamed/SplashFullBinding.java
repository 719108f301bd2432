/*
 * Binds the views of the fragment_splash_full layout to typed fields. inflate builds the tree from
 * that layout and passes its root to bind. bind looks up seven child views by ID one after another
 * and throws on the first one that is absent, so only a complete set reaches the private
 * constructor. The root itself is cast rather than looked up, and getRoot returns it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavetia.stuckyi.common.component.RoundedConstraintLayout;
import com.quavetia.stuckyi.common.view.TemplateVideoPlayView;
import com.quavetia.stuckyi.common.view.cutout.CutoutView;
import com.quavetia.stuckyi.presentation.popupbanner.SplashCountdownView;
import com.fendezo.vitacn.R;
import androidx.viewbinding.ViewBinding;

public final class SplashFullBinding implements ViewBinding {
    public final TemplateVideoPlayView bannerVideo;
    public final ImageView bannerVideoThumbnail;
    public final ImageView bannerImage;
    public final SplashCountdownView countDownView;
    public final CutoutView cutoutView;
    public final ImageView logoView;
    public final RoundedConstraintLayout skipLayout;
    /**
     * This is the bound view itself. It must be a ConstraintLayout, or bind throws
     * ClassCastException instead of the missing-view message.
     */
    private final ConstraintLayout rootView;

    private SplashFullBinding(ConstraintLayout rootView, ImageView bannerImage, ImageView bannerVideoThumbnail, TemplateVideoPlayView bannerVideo, SplashCountdownView countDownView, CutoutView cutoutView, ImageView logoView, ConstraintLayout rootLayout, RoundedConstraintLayout skipLayout) {
        this.rootView = rootView;
        this.bannerImage = bannerImage;
        this.bannerVideoThumbnail = bannerVideoThumbnail;
        this.bannerVideo = bannerVideo;
        this.countDownView = countDownView;
        this.cutoutView = cutoutView;
        this.logoView = logoView;
        this.skipLayout = skipLayout;
    }

    public static SplashFullBinding bind(View view) {
        // i tracks the ID being checked so the exception names the first missing view. For
        // example, with the countdown view absent, the first three lookups succeed, i becomes
        // R.id.countDownView and the message ends with that name.
        int i = R.id.bannerImageView;
        ImageView bannerImage = (ImageView) view.findViewById(R.id.bannerImageView);
        if (bannerImage != null) {
            i = R.id.bannerVideoThumbnailView;
            ImageView bannerVideoThumbnail = (ImageView) view.findViewById(R.id.bannerVideoThumbnailView);
            if (bannerVideoThumbnail != null) {
                i = R.id.bannerVideoView;
                // Each cast assumes the layout declares this ID with this view type; a different
                // type fails with ClassCastException, not through the null path.
                TemplateVideoPlayView bannerVideo = (TemplateVideoPlayView) view.findViewById(R.id.bannerVideoView);
                if (bannerVideo != null) {
                    i = R.id.countDownView;
                    SplashCountdownView countDownView = (SplashCountdownView) view.findViewById(R.id.countDownView);
                    if (countDownView != null) {
                        i = R.id.cutoutView;
                        CutoutView cutoutView = (CutoutView) view.findViewById(R.id.cutoutView);
                        if (cutoutView != null) {
                            i = R.id.logoView;
                            ImageView logoView = (ImageView) view.findViewById(R.id.logoView);
                            if (logoView != null) {
                                // The root is cast here, between lookups, and is passed to the
                                // constructor both as the root and as rootLayout.
                                ConstraintLayout rootLayout = (ConstraintLayout) view;
                                i = R.id.skipLayout;
                                RoundedConstraintLayout skipLayout = (RoundedConstraintLayout) view.findViewById(R.id.skipLayout);
                                if (skipLayout != null) {
                                    // This is reached only after all seven lookups returned
                                    // non-null, so no public field of the binding is null.
                                    return new SplashFullBinding(rootLayout, bannerImage, bannerVideoThumbnail, bannerVideo, countDownView, cutoutView, logoView, rootLayout, skipLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Control reaches here only when some lookup returned null. The view's resources turn i
        // into a readable resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static SplashFullBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The layout is inflated with viewGroup as parent for its layout parameters but without
        // attaching. The root is added explicitly only when attachToParent is true, which then
        // requires a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.fragment_splash_full, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        // Returns the same view that bind received.
        return this.rootView;
    }
}
