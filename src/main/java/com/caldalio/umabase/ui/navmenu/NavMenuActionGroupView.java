/*
 * Controls one collapsible navigation-menu group: a title whose icon is swapped and rotated, and a
 * content layout whose height is animated between zero and its natural size. expand and collapse
 * either animate over 500 ms with a decelerating curve or switch at once. switchCollapseStatus
 * chooses between them from the collapsed flag. The flag starts true and, when animating, changes
 * only on the final frame.
 */
package com.caldalio.umabase.ui.navmenu;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.util.Debug;

public class NavMenuActionGroupView {

    private final ViewGroup title;
    private final LinearLayout content;
    ImageView titleIcon;

    private boolean collapsed;

    public NavMenuActionGroupView(ViewGroup title, LinearLayout content) {
        this.collapsed=true;
        this.title=title;
        this.content=content;

        // The title layout must contain this ImageView id, because the icon is swapped and rotated
        // on every expand and collapse.
        titleIcon=(ImageView) title.findViewById(R.id.itemnavmenugroup_title_img_icon);
    }

    public LinearLayout getContent() {
        return content;
    }

    public void switchCollapseStatus(boolean useAnim){
        if(collapsed){
            expand(useAnim);
        }else{
            collapse(useAnim);
        }
    }

    public boolean isCollapsed(){
        return collapsed;
    }

    private static final long ANIM_DURATION_MS =500;

    public void expand(boolean useAnim) {
        if(useAnim) {
            // increase height from zero to full size
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = content.getMeasuredHeight();
            if (Debug.DEBUG)
                Debug.d("NavMenuActionGroupView.expand: targetHeight=" + targetHeight);

            // Height is set to one pixel before the view is made visible, so the first frame does
            // not show the content at full size.
            content.getLayoutParams().height = 1;
            content.setVisibility(View.VISIBLE);

            titleIcon.setImageResource(R.drawable.ic_action_expand_more);

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Each frame sets the height to target times progress, so 400 px at progress
                    // 0.5 gives 200. The last frame switches to WRAP_CONTENT so the group can
                    // later resize with its content.
                    content.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);

                    // Relayout is requested on the parent so the items below the group move on
                    // each frame.
                    content.getParent().requestLayout();


                    //set icon rotation too
                    if (interpolatedTime < 1) {
                        titleIcon.setRotation(interpolatedTime * 180);
                    } else {
                        // The flag flips only here, so a switchCollapseStatus call during the
                        // animation still sees the group as collapsed.
                        collapsed = false;
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setInterpolator(new DecelerateInterpolator());

            a.setDuration(ANIM_DURATION_MS);
            content.startAnimation(a);
        }else{
            collapsed=false;
            content.setVisibility(View.VISIBLE);
            content.getLayoutParams().height=ViewGroup.LayoutParams.WRAP_CONTENT;
            content.requestLayout();
            titleIcon.setImageResource(R.drawable.ic_action_expand_more);
        }
    }

    public void collapse(boolean useAnim) {

        if(useAnim) {
            // Shrinks from the last measured height; for example, 300 px becomes 225 at progress
            // 0.25.
            final int initialHeight = content.getMeasuredHeight();
            titleIcon.setImageResource(R.drawable.ic_action_expand_less);

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        // On the last frame the content is hidden with GONE instead of being set
                        // to height zero, and the flag flips to collapsed.
                        content.setVisibility(View.GONE);
                    } else {
                        content.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        content.requestLayout();
                    }

                    //set icon rotation too
                    if (interpolatedTime < 1) {
                        titleIcon.setRotation(interpolatedTime * -180);
                    } else {
                        collapsed = true;
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            a.setInterpolator(new DecelerateInterpolator());

            a.setDuration(ANIM_DURATION_MS);
            content.startAnimation(a);
        }else{
            // An instant collapse hides the content without changing its height; a later expand
            // resets the height itself.
            collapsed=true;
            content.setVisibility(View.GONE);
            titleIcon.setImageResource(R.drawable.ic_action_expand_less);
        }
    }
}
