package dk.veldetec.bilen_privat.glassdamage;

import android.location.Location;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import dk.taltaren.map.NGetMyPositionNow;
import dk.veldetec.bilen_privat.App;
import dk.veldetec.bilen_privat.R;
import dk.veldetec.bilen_privat.baseactivities.BaseFragment;

public  class GlassDamageFragment extends BaseFragment
{
    /**
     * Container of the advantages panel; its visibility is the state the advantages button toggles
     * on, with GONE meaning closed.
     */
    public LinearLayout advantagesLl;

    public Button advantages;

    public TextView glassCurrentAddress;

    public TextView glassIAmHere;

    public TextView glassHeaderTitle;

    public TextView glassHeaderBody;

    public TextView glassDamageAdvantageTv;

    public TextView glassDamageAdvantageHeaderTv;

    private ListView glassPhoneNumbersLv;

    /**
     * Kept in a field so the item click handler can look up the tapped row's phone number by
     * position.
     */
    private GlassDamageListAdapter glassAdapter;

    public ImageView glassUpdateBtn;

    /**
     * The lookup in progress, kept so a new lookup or onPause can stop it; null until the first
     * lookup starts.
     */
    private NGetMyPositionNow mNGetMyPositionNow;

    @Override
    public int getLayoutResource()
    {
        return R.layout.fragment_glass_damage;
    }


    @Override
    public void initResources(View v)
    {
        this.advantages = (Button) v.findViewById(R.id.glassdamage_advantages_btn);
        this.glassPhoneNumbersLv = (ListView) v.findViewById(R.id.glass_damage_phone_numbers_lv);
        this.advantagesLl = (LinearLayout) v.findViewById(R.id.glassdamage_advantages_ll);
        this.glassHeaderTitle = (TextView) v.findViewById(R.id.glassdamage_headline);
        this.glassHeaderBody = (TextView) v.findViewById(R.id.glassdamage_text);
        this.glassIAmHere = (TextView) v.findViewById(R.id.glassdamage_iamhere_tv);
        this.glassCurrentAddress = (TextView) v.findViewById(R.id.glassdamage_address_tv);
        this.glassUpdateBtn = (ImageView) v.findViewById(R.id.glassdamage_update_btn);
        this.glassDamageAdvantageTv = (TextView) v.findViewById(R.id.glassdamage_advantages_body_tv);
        this.glassDamageAdvantageHeaderTv = (TextView) v.findViewById(R.id.glassdamage_advantages_header_tv);

        App.setFont('r',this.glassDamageAdvantageHeaderTv,this.glassDamageAdvantageTv,this.glassHeaderTitle,this.glassHeaderBody,this.advantages,this.glassIAmHere,this.glassCurrentAddress);

    }

    @Override
    public void setFragment()
    {

        this.glassDamageAdvantageHeaderTv.setText(App.data.glassAdvantagesHeader);
        this.glassDamageAdvantageTv.setText(App.data.glassAdvantagesContent);
        this.glassHeaderTitle.setText(App.data.translation.glassPageHeaderTitle);
        this.glassHeaderBody.setText(App.data.translation.glassPageHeaderBody);
        this.advantages.setText(App.data.translation.glassPageBottomButton);
        this.glassIAmHere.setText(App.data.translation.utilGPSPositionIStandHere);
        // The address line starts with the same text as the label until an address is known; the
        // checks further down replace it when App.myLocation already holds one.
        this.glassCurrentAddress.setText(App.data.translation.utilGPSPositionIStandHere);
        this.glassUpdateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Manual refresh; it restarts the lookup even if one is already running.
                getPositionNow();


            }
        });

        this.advantages.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only GONE counts as closed, so this branch opens the panel; any other
                // visibility, INVISIBLE included, is treated as open and closes it.
                if( advantagesLl.getVisibility() == View.GONE )
                {
                    // On API 14/15 the panel is shown and its height animated up from 0
                    if(android.os.Build.VERSION.SDK_INT== android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH||android.os.Build.VERSION.SDK_INT== android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    {
                        // The height in the layout params is both the animation's target and the
                        // value restored at the end, so it has to be a fixed pixel size for the
                        // growth from 0 to reach the panel's full height.
                        final int advantagesLlHieght = advantagesLl.getLayoutParams().height;
                        ValueAnimator anim = ValueAnimator.ofInt(0, advantagesLlHieght);
                        anim.setDuration(300);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                Integer animProgress = (Integer) animation.getAnimatedValue();
                                // Each frame writes the animated value into the layout params and
                                // requests a layout, because changing the params alone does not
                                // re-measure the view.
                                advantagesLl.getLayoutParams().height = animProgress;
                                advantagesLl.requestLayout();
                            }
                        });

                        anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(com.nineoldandroids.animation.Animator animator)
                            {
                                // Made visible when the animation starts so the growing height is
                                // drawn from the first frame.
                                advantagesLl.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator)
                            {
                                advantagesLl.requestLayout();
                                advantagesLl.setVisibility(View.VISIBLE);
                                // Writing the saved height back leaves the params at the full size
                                // rather than at whatever value the last frame produced.
                                advantagesLl.getLayoutParams().height = advantagesLlHieght;
                            }

                            @Override
                            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator)
                            {

                            }
                        });
                        AnimatorSet animatorSet = new AnimatorSet();
                        // The interpolator is set on the set, easing the 300 ms change at both
                        // ends.
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorSet.play(anim);
                        animatorSet.start();
                    }
                    else
                    {
                        advantagesLl.setVisibility(View.VISIBLE);
                    }
                    // A down arrow marks the panel as open; the closing branch switches it back to
                    // an up arrow.
                    advantages.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.img_arrow_small_white_down), null);
                }
                else
                {
                    if(android.os.Build.VERSION.SDK_INT== android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH||android.os.Build.VERSION.SDK_INT== android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    {
                        // Saved before shrinking, because the params are driven to 0 and the full
                        // height must survive for the next opening to animate back to.
                        final int advantagesLlHieght = advantagesLl.getLayoutParams().height;
                        ValueAnimator anim = ValueAnimator.ofInt(advantagesLlHieght, 0);
                        anim.setDuration(300);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation)
                            {
                                Integer animProgress = (Integer) animation.getAnimatedValue();
                                advantagesLl.getLayoutParams().height = animProgress;
                                advantagesLl.requestLayout();
                            }
                        });

                        anim.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(com.nineoldandroids.animation.Animator animator)
                            {

                            }

                            @Override
                            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator)
                            {
                                advantagesLl.requestLayout();
                                // Hidden only once the height has reached 0; the saved height is
                                // then written back so the next opening grows to it again.
                                advantagesLl.setVisibility(View.GONE);
                                advantagesLl.getLayoutParams().height = advantagesLlHieght;
                            }

                            @Override
                            public void onAnimationCancel(com.nineoldandroids.animation.Animator animator)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator)
                            {

                            }
                        });
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorSet.play(anim);
                        animatorSet.start();
                    }
                    else
                    {
                        // Without the animation the panel is hidden at once and its layout height
                        // is left untouched.
                        advantagesLl.setVisibility(View.GONE);
                    }
                    advantages.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.img_arrow_small_white_up), null);
                }
            }
        });
        // A new adapter is created each time setFragment runs, replacing any adapter set earlier.
        setGlassAdapter();
        if(App.myLocation.getAddress() != null )
        {
            if ( App.myLocation.getAddress().getAddressLine(0) != null )
            {
                this.glassCurrentAddress.setText( App.myLocation.getAddress().getAddressLine(0) );
            }
            if ( App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null )
            {
                this.glassCurrentAddress.setText( App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1) );
            }
        }
        App.setFont('r',this.glassCurrentAddress,this.glassIAmHere);
    }

    private void setGlassAdapter()
    {

        this.glassAdapter = new GlassDamageListAdapter(getActivity());
        this.glassPhoneNumbersLv.setAdapter(glassAdapter);
        this.glassPhoneNumbersLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // The tapped row turns yellow; the adapter's getView resets every row it binds to
                // transparent, so the colour does not stay on a recycled row.
                v.setBackgroundColor(getResources().getColor(R.color.color_yellow));
                // The number comes from the Glass entry at the tapped position, so the list's
                // order must match the adapter's current copy of the data.
                String phoneNr = glassAdapter.getItem(position).getPhone_number();
                App.callNumber(getActivity(),phoneNr);
            }
        });



    }

    private void getPositionNow()
    {
        // The refresh icon spins until one of the three callbacks clears the animation.
        this.glassUpdateBtn.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_indefinitely));
        // Stops a lookup still in progress, so only the newest lookup can write the address.
        if (mNGetMyPositionNow != null)
            mNGetMyPositionNow.stop();

        mNGetMyPositionNow = new NGetMyPositionNow(getActivity(), 30*1000, new NGetMyPositionNow.NGetMyPositionNowListener2()
        {
            @Override
            public void onFirstLocationFound(Location location)
            {
                glassUpdateBtn.clearAnimation();
                // getAccuracy is the estimated radius in metres; fixes worse than 100 m are
                // dropped and leave the shown address unchanged, though the spinner still stops.
                if (location.getAccuracy() <= 100f)
                {
                    // The fix is stored first because the address read below is taken from
                    // App.myLocation; the third argument is false for the first fix and true for
                    // later ones.
                    App.myLocation.setMyLocation( getActivity(), location, false );
                    if( App.myLocation.getAddress() != null )
                    {
                        if ( App.myLocation.getAddress().getAddressLine(0) != null )
                        {
                            glassCurrentAddress.setText( App.myLocation.getAddress().getAddressLine(0) );
                        }
                        if ( App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null )
                        {
                            glassCurrentAddress.setText( App.myLocation.getAddress().getAddressLine(0) + ", " + App.myLocation.getAddress().getAddressLine(1) );
                        }
                    }
                }
            }

            @Override
            public void onOtherLocationsFound(Location location)
            {
                glassUpdateBtn.clearAnimation();
                // Later fixes are filtered and rendered just like the first one, so each accepted
                // update can replace the address line again.
                if (location.getAccuracy() <= 100f)
                {
                    App.myLocation.setMyLocation( getActivity(), location, true );
                    if(  App.myLocation.getAddress() != null )
                    {
                        if ( App.myLocation.getAddress().getAddressLine(0) != null )
                        {
                            glassCurrentAddress.setText(  App.myLocation.getAddress().getAddressLine(0) );
                        }
                        if ( App.myLocation.getAddress().getAddressLine(0) != null && App.myLocation.getAddress().getAddressLine(1) != null )
                        {
                            glassCurrentAddress.setText(  App.myLocation.getAddress().getAddressLine(0) + ", " +  App.myLocation.getAddress().getAddressLine(1) );
                        }
                    }
                }
            }

            @Override
            public void onNoLocationFound()
            {
                glassUpdateBtn.clearAnimation();
                // With no fix at all, the address line shows a not-found placeholder instead of
                // the previous address.
                glassCurrentAddress.setText(App.data.translation.utilAddressNotFoundPlaceholder);
            }
        });
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Each return to the foreground starts a new lookup, so the address follows where the
        // device is now.
        getPositionNow();
    }


    @Override
    public void onPause()
    {
        super.onPause();

        // Cancels the lookup so its callbacks do not update the views while the fragment is
        // paused.
        if (mNGetMyPositionNow != null)
            mNGetMyPositionNow.stop();
    }

}
