package com.caldalio.umabase.ui.ppselector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.SceneAnimationUtils;
import com.caldalio.umabase.util.Debug;

import java.util.ArrayList;

/**
 * Controla el selector de mètode de pagament.
 */
public class PPSelector {


    // PROPERTIES ----
    private final TakseeUIController tuiController;

    /**
     * Holds exactly one button view: the selected profile's or the no-profile button.
     */
    private final ViewGroup selectedProfileContainer;


    /**
     * Holds the views of the non-selected holders, only while expanded.
     */
    private final LinearLayout listContainer;

    private volatile PaymentProfile[] profiles;

    /**
     * One holder per profile, in the same order. The array is rebuilt on every refresh.
     */
    private PPButtonHolder[] holders;

    private ArrayList<View> menuViews;

    /**
     * El botó seleccionat.
     */
    private PPButtonHolder selectedHolder;

    /**
     * Created once and reused for every null selection.
     */
    private PPButtonHolder noPPHolder;

    /**
     * Indica si el panell de selecció està desplegat.
     */
    private volatile boolean isExpanded;

    /**
     * Indica si està enmig d'una animació de selecció de PP seleccionat.
     */
    private volatile boolean isAnimating;


    private PPSelectorCallback callback;


    // CONSTRUCTOR ----
    public PPSelector(TakseeUIController tuiController, ViewGroup selectedProfileContainer,
                      LinearLayout listContainer, PaymentProfile[] profiles, PaymentProfile selectedProfile,
                      PPSelectorCallback callback) {

        this.tuiController=tuiController;
        this.selectedProfileContainer=selectedProfileContainer;
        this.listContainer=listContainer;
        this.callback=callback;

        // Must exist before refreshProfiles, because selecting a null profile adds this holder's
        // view.
        noPPHolder=_createHolder(null);

        menuViews=new ArrayList<View>(8);  //NOSONAR

        refreshProfiles(profiles, selectedProfile, true);
    }


    public int getCount() {
        return profiles==null? 0: profiles.length;
    }


    public void refreshProfiles(PaymentProfile[] profiles, PaymentProfile newSelectedProfile) {
        refreshProfiles(profiles, newSelectedProfile, false);
    }


    public void refreshProfiles(PaymentProfile[] profiles, PaymentProfile newSelectedProfile, boolean forceChange) {
        this.profiles=profiles;
        // A null profiles array gives an empty holders array, so _findHolder and _expandMenu loop
        // zero times.
        this.holders =new PPButtonHolder[this.profiles ==null? 0: this.profiles.length];

        if(this.profiles!=null) {
            for(int i = 0; i< this.holders.length; i++) {
                this.holders[i]=_createHolder(this.profiles[i]);
            }
            // Selection runs after the holders are rebuilt, so _findHolder searches the new
            // holders.
            setSelectedProfile(newSelectedProfile, false, forceChange);
        }
        else {
            setSelectedProfile(newSelectedProfile, false, forceChange);
        }

        // An open list is closed, because its views belong to the replaced holders. This is
        // skipped while an expand animation runs.
        if(!isAnimating) {
            if(isExpanded) {
                _collapseMenu();
            }
        }
    }


    private PPButtonHolder _createHolder(PaymentProfile p) {
        // The view is not attached here. setSelectedProfile or _expandMenu adds it where needed.
        ViewGroup buttonRoot= (ViewGroup)tuiController.inflateView(R.layout.item_paymentprofilebutton, selectedProfileContainer,false);
        PPButtonHolder ppbh=new PPButtonHolder(this, buttonRoot);
        ppbh.bind(p);
        return ppbh;
    }


    /**
     * Selecciona el PaymentProfile.
     *
     * @param pp El PaymentProfile a seleccionar.
     * @param isChangeValue Si és true significa que l'usuari ha canviat l'opció de PP.
     */
    public boolean setSelectedProfile(PaymentProfile pp, boolean isChangeValue) {
        return setSelectedProfile(pp, isChangeValue, false);
    }


    /**
     * Selecciona el PaymentProfile.
     *
     * @param pp El PaymentProfile a seleccionar.
     * @param isChangeValue Si és true significa que l'usuari ha canviat l'opció de PP.
     */
    public boolean setSelectedProfile(PaymentProfile pp, boolean isChangeValue, boolean forceChange) {
        // Clearing first keeps a single child. It also frees the previously selected view so it
        // can be added elsewhere.
        selectedProfileContainer.removeAllViews();
        boolean pm=true;

        if(pp!=null) {
            // Matched by id, not reference, so a new PaymentProfile object with a known id reuses
            // that holder.
            selectedHolder=_findHolder(pp);
            if(selectedHolder!=null) {
                selectedProfileContainer.addView(selectedHolder.getView());

                if(isChangeValue) {
                    SceneAnimationUtils.animateContentUpdated( selectedHolder.getView());
                }
            }
            else {
                // Unknown profile: the container stays empty and selectedHolder becomes null. The
                // callback then gets id 0 and hasPM false.
                pm=false;
                Debug.e("PProfile holder not found for pp="+pp);
            }
        } else {
            selectedProfileContainer.addView(noPPHolder.getView());
        }

        // Cridam aquí el callback per poder passar 'pm' de parametre
        if(callback!=null) {
            callback.onSelectedPaymentProfile(pp, getSelectedPPId(), isChangeValue, pm);
        }
        return pm;
    }


    /**
     * Cerca el PPButtonHolder d'un PaymentProfile
     */
    private PPButtonHolder _findHolder(PaymentProfile pp) {
        PPButtonHolder holder=null;

        int i=0;
        // Returns the first holder whose profile id equals pp's, or null. pp must not be null.
        while(holder==null && i< holders.length) {
            holder=holders[i];
            if(holder!=null) {
                if(holder.getProfileId()!=pp.getId()) {
                    holder=null;
                }
            }
            i++;
        }

        return holder;
    }



    /**
     * El TakseeUIController.
     */
    protected TakseeUIController getTUIController() {
        return tuiController;
    }



    // PUBLIC METHODS ----
    public long getSelectedPPId() {
        return selectedHolder==null? 0: selectedHolder.getProfileId();
    }



    // Protected methods ---------------------------------


    /**
     * El botó ha rebut un clic.
     */
    protected void onButtonClick(PPButtonHolder holder) {
        // With no callback, clicks do nothing, not even expand or collapse.
        if(callback!=null) {
            // Clicking the selected button toggles the list. Clicking another one selects it. Both
            // are ignored during the expand animation.
            if(holder==selectedHolder) {
                if(!isAnimating) {
                    if(isExpanded)
                        _collapseMenu();
                    else
                        _expandMenu();
                }
            } else {
                if(!isAnimating) {
                    // The list is emptied before selecting. Otherwise the clicked view would still
                    // have listContainer as parent when setSelectedProfile adds it to
                    // selectedProfileContainer.
                    _collapseMenu();

                    PaymentProfile pp=holder.getProfile();
                    setSelectedProfile(pp, true);
                }
            }
        }
    }


    /**
     * El PPHolder ja s'ha actualitzat. El PProfileSelector actualitzarà al vista si corresponen al PProfile seleccionat.
     */
    public void onHolderUpdated(PPButtonHolder ppb) {
        if(ppb!=null) {
            // Only the selected holder re-runs selection. This fires the callback again with
            // isChangeValue false.
            if(ppb.getProfileId()==getSelectedPPId())
                setSelectedProfile(ppb.getProfile(), false);
        }
    }



    // PRIVATE METHODS ----

    /**
     * Mostra el llistat de botons.
     */
    private void _expandMenu() {
        isAnimating =true;

        final ArrayList<SpringAnimation> anims = new ArrayList<SpringAnimation>(holders.length); //NOSONAR

        float totalHeight=0;

        // 2. Afegim les vistes a la llista
        for(int i=0; i<holders.length; i++) {
            PPButtonHolder h = holders[i];
            // The selected view stays in selectedProfileContainer, so only the other holders are
            // listed.
            if(h!=selectedHolder) {
                View v = h.getView();
                listContainer.addView(v); // NOSONAR
                menuViews.add(v); // NOSONAR

                // Cal invocar el mètode measure perquè getMeasuredHeight retorni el valor desitjat
                v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Heights accumulate. With three 100px buttons, they start at -100, -200 and -300
                // and all spring to 0, so lower buttons travel further.
                totalHeight+=v.getMeasuredHeight();

                SpringAnimation a=_createExpandAnim(v, totalHeight);
                anims.add(a); // NOSONAR
            }
        }

        // 3. Expandim
        isExpanded =true;

        if(anims.isEmpty()) {
            isAnimating =false;
        }

        for(int ii=0; ii<anims.size(); ii++) {
            SpringAnimation a=anims.get(ii);
            // isAnimating is cleared when the last-created spring reports its end.
            if(ii==anims.size()-1) {
                a.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        isAnimating =false;
                    }
                });
            }
            a.start();
        }
    }


    /**
     * Animació de mostra de menú.
     *
     * @param v La vista.
     * @param animationsChainOffset Offset en píxels per fer animació vertical en cadena.
     */
    private SpringAnimation _createExpandAnim(View v, float animationsChainOffset) {
        // Springs translationY to 0, the view's laid-out position, from -offset.
        SpringAnimation anim=new SpringAnimation(v, SpringAnimation.TRANSLATION_Y, 0);
        anim.setStartValue(-animationsChainOffset);

        SpringForce sf=anim.getSpring();
        sf.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
        sf.setStiffness(SpringForce.STIFFNESS_LOW);

        return anim;
    }



    /**
     * Amaga el llistat de botons.
     */
    private void _collapseMenu() {
        // Collapse is immediate and not animated, so isAnimating is true only during this call.
        isAnimating =true;

        // Elimina les vistes de la llista
        listContainer.removeAllViews();


        isExpanded =false;

        isAnimating =false;
    }
}
