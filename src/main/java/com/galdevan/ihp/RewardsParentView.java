/*
 * Shows the redeemable rewards stored in Room in a RecyclerView and lets the parent delete each
 * one after a confirmation dialog. The list is loaded on a background executor and handed to the
 * adapter through runOnUiThread, both on create and on every resume. The adapter does its own
 * delete and update work on background threads and posts the refreshed list back through the
 * hosting activity. A small static helper converts text to sentence case.
 */
package com.galdevan.ihp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.ihp.Database.RewardsDatabase;
import com.galdevan.ihp.Entity.RewardsRedeem;
import com.galdevan.ihp.view.base.BaseActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RewardsParentView extends BaseActivity {
    private RewardsDatabase dbRewards;
    ImageView ivBack;
    private RecyclerView rvRewardRedeem;
    private RewardsRedeemAdapter rewardsRedeemAdapter;

    public static final String MyPREFERENCES = "RewardsPrefs";
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.rewards_redeem_parent_view);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dbRewards = RewardsDatabase.getInstance(this);

        sharedpreferences = getSharedPreferences("RewardsPrefs", Context.MODE_PRIVATE);

        // Called before the adapter exists. This still works because onCreate runs on the main
        // thread, so the posted runnable that uses rewardsRedeemAdapter only runs after onCreate
        // has assigned it.
        loadRewardsFromDatabase();

        rvRewardRedeem = findViewById(R.id.recyclerViewRewards);
        rvRewardRedeem.setLayoutManager(new LinearLayoutManager(this));
        rewardsRedeemAdapter = new RewardsRedeemAdapter(this);
        rvRewardRedeem.setAdapter(rewardsRedeemAdapter);

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> goBack());

    }

    private void goBack() {
        finish();
        overridePendingTransition(R.animator.activity_left_to_right, R.animator.activity_right_to_left);
    }

    //reloding the data on this page as a single source of truth. This accounts for deletes too
    @Override
    protected void onResume() {
        super.onResume();
        loadRewardsFromDatabase();
    }

    private void loadRewardsFromDatabase() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<RewardsRedeem> allStars = dbRewards.rewardsRedeemDao().getAllRewardsRedeem();
            runOnUiThread(() -> {
                rewardsRedeemAdapter.setStarList(allStars);
            });
        });
        executor.shutdown();
    }


    /**
     * redeemList stays null until the first setStarList, and getItemCount reports 0 until then so
     * nothing is bound.
     */
    public static class RewardsRedeemAdapter extends RecyclerView.Adapter<RewardsRedeemAdapter.StarViewHolder> {
        private List<RewardsRedeem> redeemList;

        private Context context;

        public RewardsRedeemAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the given list reference instead of a copy, and notifyDataSetChanged redraws every
         * row.
         */
        public void setStarList(List<RewardsRedeem> starList) {
            this.redeemList = starList;
            notifyDataSetChanged();
        }

        @Override
        public StarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rewards_redeem_parents_row, parent, false);
            return new StarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StarViewHolder holder, int position) {
            RewardsRedeem reward = redeemList.get(position);
            holder.txtPoints.setText(String.valueOf(reward.getRewardPoints()));
            holder.txtTaskDescription.setText(reward.getRewardDescription());

            // A long press and a plain tap both open the same confirmation dialog.
            holder.btnDelete.setOnLongClickListener(v -> {
                openDeleteDialog(reward);
                return true;
            });

            holder.btnDelete.setOnClickListener(v -> {
                openDeleteDialog(reward);
            });
        }

        @Override
        public int getItemCount() {
            if (redeemList == null) {
                return 0;
            }
            return redeemList.size();
        }

        private void openDeleteDialog(RewardsRedeem reward) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Delete Reward")
                    .setMessage("Are you sure you want to delete this reward?")
                    .setPositiveButton("Yes", (dialog, which) -> deleteReward(reward))
                    .setNegativeButton("No", null)
                    .show();
        }


        /**
         * The cast assumes the adapter was built with a RewardsParentView as its context, because
         * any other Context would throw a ClassCastException. Reading the whole list back after
         * the write keeps the rows in the order the DAO returns them.
         */
        private void updateReward(RewardsRedeem updatedReward) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // Update the reward in the database
                RewardsDatabase.getInstance(context).rewardsRedeemDao().update(updatedReward);

                // Fetch the updated list of rewards from the database
                List<RewardsRedeem> allRewards = RewardsDatabase.getInstance(context).rewardsRedeemDao().getAllRewardsRedeem();

                // Update the RecyclerView
                ((RewardsParentView) context).runOnUiThread(() -> {
                    setStarList(allRewards);
                });
            });
            executor.shutdown();
        }

        // Method to handle the deletion of a reward
        private void deleteReward(RewardsRedeem reward) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // Delete the reward from the database
                RewardsDatabase.getInstance(context).rewardsRedeemDao().delete(reward);

                // Fetch the updated list of rewards from the database
                List<RewardsRedeem> allRewards = RewardsDatabase.getInstance(context).rewardsRedeemDao().getAllRewardsRedeem();

                // Update the RecyclerView
                ((RewardsParentView) context).runOnUiThread(() -> {
                    setStarList(allRewards);
                });
            });
            executor.shutdown();
        }

        class StarViewHolder extends RecyclerView.ViewHolder {
            TextView txtPoints;
            TextView txtTaskDescription;

            ImageView btnDelete;

            public StarViewHolder(View itemView) {
                super(itemView);
                txtPoints = itemView.findViewById(R.id.txtPoints);
                txtTaskDescription = itemView.findViewById(R.id.txtTask);
                btnDelete = itemView.findViewById(R.id.ivDelete);
            }
        }
    }

    /**
     * Splits after each period with a lookbehind so every piece keeps its period. For example,
     * "hello WORLD. bye." splits into "hello WORLD." and " bye.", which become "Hello world.
     * Bye.". Only periods end a sentence, and null or empty input is returned unchanged.
     */
    public static class TextUtils {
        public static String toSentenceCase(String input) {
            if (input == null || input.isEmpty()) {
                return input;
            }

            String[] sentences = input.split("(?<=\\.)");
            StringBuilder sentenceCase = new StringBuilder();

            for (String sentence : sentences) {
                sentence = sentence.trim();
                if (sentence.length() > 0) {
                    sentenceCase.append(Character.toUpperCase(sentence.charAt(0)))
                            .append(sentence.substring(1).toLowerCase())
                            .append(" ");
                }
            }

            return sentenceCase.toString().trim();
        }
    }
}
