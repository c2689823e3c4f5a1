/*
 * Shows trait cards in a RecyclerView from filteredList, a subset of completeList that doFilter
 * picks by trait id while keeping completeList's order. Each row is either a separator header or a
 * trait orb whose image depends on the trait's importance (0 off, 1 red, 2 green) and on carnivore
 * versus herbivore mode. Clicking an orb while details are allowed writes the trait's statistics
 * visibility into the Game, asks it to redraw its statistics view and records the selected row.
 * The same click also sets or clears a shared blinking flag that drives the red glow and the
 * tutorial hints, then rebinds every row.
 */
package com.jaldetor.ultimatepredator;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MapAdapter extends RecyclerView.Adapter<MapAdapter.MyViewHolder> {
    
    /**
     * completeList is the master order that doFilter walks; filteredList starts empty, so no rows
     * show until doFilter adds some.
     */
    List<Trait> completeList;
    List<Trait> filteredList;
    /**
     * -1 means no row is selected; because adapter positions start at 0, no row draws the selected
     * background until an orb is clicked.
     */
    int mSelectedPosition;
    Game mGame;
    Context context;
    boolean mDetailAllowed = true;
    /**
     * Shared across all rows: true makes red traits glow in carnivore mode. A red click clears it;
     * any other click, or rebinding the selected green row, sets it again.
     */
    boolean mIsBlinking;
    boolean mCarni;
    /**
     * Kept so each new explanation cancels the previous toast instead of queueing behind it.
     */
    Toast mToast;
    TutorialHelper mTutorialHelper;

    /*
     * Constructor
     */
    public MapAdapter(List<Trait> listIn, Context applicationContext, Game game, TutorialHelper th) {
        mSelectedPosition = -1;
        context = applicationContext;
        completeList = listIn;
        filteredList = new ArrayList<>();
        mGame = game;
        mIsBlinking = true;
        mTutorialHelper = th;
    }

    public void setCarni(boolean b) {
        mCarni = b;
    }

    /**
     * If we should show the "tutorial" dialog
     *
     * @return true if blinking is on in carnivore mode and a red trait is in the list
     */
    public boolean isAnyRedTraitBlinking() {
        // Herbivore mode or blinking off always gives false, whatever the list holds.
        if (!mIsBlinking || !mCarni) {
            return false;
        }
        for (Trait t : filteredList) {
            if (t.getImportance() == 1) {
                return true;
            }
        }
        return false;
    }

    public void restartBlinking() {
        mIsBlinking = true;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bonus_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Holders are recycled, so every bind first resets the three backgrounds; otherwise a
        // highlight or selection left by another trait would remain.
        holder.title.setText(filteredList.get(position).getTitleText());
        holder.highlightBg.setVisibility(View.INVISIBLE);
        holder.bg.setVisibility(View.VISIBLE);
        holder.selectedBg.setVisibility(View.INVISIBLE);

        final Trait trait = filteredList.get(position);
        if (trait.isSeparator()) {
            holder.bonusBlock.setVisibility(View.INVISIBLE);
            holder.bg.setVisibility(View.INVISIBLE);
            holder.separatorTitle.setVisibility(View.VISIBLE);
            holder.separatorTitle.setText(filteredList.get(position).getTitleText());
            // Clearing the listener stops a recycled separator row from still reacting with the
            // listener of the trait it showed before.
            holder.container.setOnClickListener(null);
        } else {
            holder.bonusBlock.setVisibility(View.VISIBLE);
            // Trait related
            holder.separatorTitle.setVisibility(View.INVISIBLE);
            final int importance = filteredList.get(position).getImportance();
            // Importance values other than 0, 1 or 2 leave whatever orb image the recycled holder
            // last had.
            if (importance == 0) {
                // Trait is not yet available
                if (mCarni) {
                    holder.image.setImageResource(R.drawable.orb_claw_off);
                } else {
                    holder.image.setImageResource(R.drawable.orb_hoove_off);
                }
            } else if (importance == 1) {
                // Red trait: highlighted, and glowing in carni mode while blinking is on
                if (mCarni) {
                    holder.image.setImageResource(R.drawable.orb_claw_red);
                    holder.highlightBg.setVisibility(View.VISIBLE);
                    // endGlow is called in the other branch because a recycled background may
                    // still be glowing from an earlier bind.
                    if (mIsBlinking) {
                        trait.startGlow(holder.bg);
                    } else {
                        trait.endGlow(holder.bg);
                        if (position == mSelectedPosition) {
                            holder.selectedBg.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    holder.image.setImageResource(R.drawable.orb_hoove_red);
                }
            } else if (importance == 2) {
                // Green trait
                if (mCarni) {
                    holder.image.setImageResource(R.drawable.orb_claw_green);
                    if (position == mSelectedPosition) {
                        holder.selectedBg.setVisibility(View.VISIBLE);
                    }
                    // When the selected green row is rebound with blinking off, blinking is turned
                    // back on and a full rebind is posted 100 ms later so red rows start glowing
                    // again. The posted rebind sees blinking on and so does not repeat this step.
                    if (!mIsBlinking && position == mSelectedPosition) {
                        restartBlinking();
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                notifyDataSetChanged();
                            }
                        };
                        handler.postDelayed(r, 100);
                    }
                } else {
                    holder.image.setImageResource(R.drawable.orb_hoove_green);
                }
            }

            // Set trait explanation
            final String explanation = filteredList.get(position).getContentText();
            // Get trait enum used for Statistics view
            final Game.StatisticsVisibility enableStats = filteredList.get(position).getEnableVisiblity();

            // When a trait orb is clicked, in herbi mode we show a trait explaination text Toast, and if details are
            // allowed, show the trait impact in the statistics view.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only herbivore mode shows the explanation text, pinned to the top of the
                    // screen.
                    if (!mCarni) {
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(context, explanation, Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.TOP, 0, 0);
                        mToast.show();
                    }
                    if (mDetailAllowed) {
                        // When this is set, certain bonusbars in the detail statistics will pulsate
                        mGame.mStatisticsVisibility = enableStats;

                        mGame.updateIndividualStatisticsView();
                        // getAdapterPosition is read at click time because doFilter may have
                        // inserted or removed rows after this holder was bound.
                        mSelectedPosition = holder.getAdapterPosition();

                        // Clicking a red trait stops the glow and shows the DNA tutorial; a later
                        // non-red click turns blinking back on.
                        if (importance == 1) {
                            // If this trait is of kind 'red', stop the red pulsating bg, and show the DNA tutorial
                            mIsBlinking = false;
                            mTutorialHelper.showHelp(context.getString(R.string.tutorial_dna), TutorialHelper.TutorialGravity.CENTERLEFT, R.drawable.dna_tutorial);
                        } else {
                            // Otherwise restart blinking, and if a red trait is still blinking,
                            // show the 'trait tutorial' dialog again.
                            restartBlinking();

                            // Continue showing the red trait selection (if necessary) until user selects any red...
                            if (isAnyRedTraitBlinking()) {
                                showTraitHelp();
                            }
                        }
                        // Rebinds every row so the selected background and the glow follow the new
                        // selection and blinking state.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    // Trait tutorial
    public void showTraitHelp() {
        mTutorialHelper.showHelp(mGame.getString(R.string.trait_tutorial), TutorialHelper.TutorialGravity.TOPRIGHT, R.drawable.trait_tutorial);
    }

    /**
     * Walks completeList in order while index tracks the filteredList position of the last kept
     * trait, inserting after it and removing at it; this relies on filteredList already being in
     * completeList order. Example: complete [A,B,C], filtered [A,C], ids {A,B}: A stays with index
     * 0; B is inserted at 1, index 1; C is found at 2 and removed, index 1; result [A,B].
     */
    public void doFilter(List<Trait.TraitId> localListId) {
        // Starting at -1 makes the first insertion land at position 0.
        int index = -1;
        for (Trait e : completeList) {
            boolean isInList = filteredList.contains(e);
            if (isInList) {
                index = filteredList.indexOf(e);
            }
            if (isInSelectedList(localListId, e)) {
                if (!isInList) {
                    filteredList.add(index + 1, e);
                    notifyItemInserted(index + 1);
                    index++;
                }
            } else {
                if (isInList) {
                    filteredList.remove(index);
                    notifyItemRemoved(index);
                    // Stepping back keeps index on the trait before the removed slot, so a
                    // following insertion fills that slot.
                    index--;
                }
            }

        }
    }

    public boolean isInSelectedList(List<Trait.TraitId> localListId, Trait e) {
        // A null id list counts as selecting nothing, so doFilter removes every row.
        return localListId != null && localListId.contains(e.getId());
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Enables or disables trait information visible after clicking a trait orb
     *
     * @param b true to allow showing details
     */
    public void allowClick(boolean b) {
        // With details off, a click in herbivore mode still shows the explanation toast but leaves
        // the Game, the selection and blinking unchanged.
        mDetailAllowed = b;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout bonusBlock;
        public ImageView image;
        FrameLayout container;
        public TextView separatorTitle;
        public ImageView selectedBg;
        public ImageView highlightBg;
        public ImageView bg;
        public TextView title;

        public MyViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            container = (FrameLayout) itemView.findViewById(R.id.bonus_container);
            bonusBlock = (LinearLayout) itemView.findViewById(R.id.bonus_main_view);
            image = (ImageView) itemView.findViewById(R.id.trait_image);
            separatorTitle = (TextView) itemView.findViewById(R.id.bonus_header_title);
            highlightBg = (ImageView) itemView.findViewById(R.id.bonus_highlightbg);
            bg = (ImageView) itemView.findViewById(R.id.bonus_bg);
            selectedBg = (ImageView) itemView.findViewById(R.id.bonus_selected);
            title = (TextView) itemView.findViewById(R.id.bonus_title);

            // The typeface is loaded from assets again for every new holder, not shared between
            // them.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/PassionOne-Regular.otf");

            title.setTypeface(tf);
            separatorTitle.setTypeface(tf);
        }
    }
}
