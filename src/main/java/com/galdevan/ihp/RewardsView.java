/*
 * Shows the stored RewardsRedeem rows in a full-screen list with a back button. A one-shot
 * executor reads every row through the DAO off the main thread, then posts the list to the UI
 * thread, where the adapter swaps it in and redraws. The read runs on create and again on each
 * resume. The adapter's update and delete helpers take the same path, writing and then rereading
 * on a background thread.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdevan.ihp.Database.RewardsDatabase;
import com.galdevan.ihp.Entity.RewardsRedeem;
import com.galdevan.ihp.view.base.BaseActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RewardsView extends BaseActivity {
    public static final String MyPREFERENCES = "RewardsPrefs";
    SharedPreferences sharedpreferences;
    private RewardsDatabase dbRewards;
    private RecyclerView rvRewardRedeem;
    private RewardsRedeemAdapter rewardsRedeemAdapter;
    ImageView ivBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system UI flag and the window flag both hide the status bar while this screen is
        // shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.rewards_redeem_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dbRewards = RewardsDatabase.getInstance(this);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // This load starts before the adapter is set, but its result is posted to the main thread.
        // That thread's queue only runs it after onCreate returns, by which point the adapter
        // exists.
        loadRewardsFromDatabase();
        rvRewardRedeem = findViewById(R.id.recyclerViewRewards);
        rvRewardRedeem.setLayoutManager(new LinearLayoutManager(this));
        rewardsRedeemAdapter = new RewardsRedeemAdapter(RewardsView.this);
        rvRewardRedeem.setAdapter(rewardsRedeemAdapter);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> goBack());
    }

    private void goBack() {
        this.finish();
        // Called right after finish so the given animations replace the default exit transition.
        overridePendingTransition(R.animator.activity_left_to_right, R.animator.activity_right_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground; on first start this follows the
        // load already begun in onCreate.
        loadRewardsFromDatabase();
    }

    private void loadRewardsFromDatabase() {
        // Room refuses main-thread queries unless the builder allows them, and this builder does
        // not, so the read runs on a fresh single-thread executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            List<RewardsRedeem> stars = dbRewards.rewardsRedeemDao().getAllRewardsRedeem();
            runOnUiThread(() -> rewardsRedeemAdapter.setStarList(stars));
        });
        // shutdown lets the submitted task finish and then ends the thread; it does not cancel the
        // read.
        executor.shutdown();
    }

    public static class TextUtils {
        /**
         * Capitalises the first letter of each sentence and lowercases the rest, e.g. "hello
         * WORLD. next one." becomes "Hello world. Next one."; null and empty input are returned as
         * given.
         */
        public static String toSentenceCase(String input) {
            if (input == null || input.isEmpty()) {
                return input;
            }
            // The lookbehind splits after each period and keeps the period on the piece before it.
            String[] sentences = input.split("(?<=\\.)");
            StringBuilder sentenceCase = new StringBuilder();
            for (String sentence : sentences) {
                sentence = sentence.trim();
                if (sentence.length() > 0) {
                    sentenceCase.append(Character.toUpperCase(sentence.charAt(0)));
                    sentenceCase.append(sentence.substring(1).toLowerCase());
                    sentenceCase.append(" ");
                }
            }
            // Drops the space appended after the last sentence; whitespace-only input comes back
            // empty.
            return sentenceCase.toString().trim();
        }
    }

    public static class RewardsRedeemAdapter extends RecyclerView.Adapter<RewardsRedeemAdapter.StarViewHolder> {
        private List<RewardsRedeem> redeemList;
        private Context context;

        public RewardsRedeemAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list reference and redraws every row. This must run on the UI thread, which
         * is why loaders post here through runOnUiThread.
         */
        public void setStarList(List<RewardsRedeem> starList) {
            this.redeemList = starList;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public StarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is still
            // passed so its layout params apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rewards_redeem_row, parent, false);
            return new StarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StarViewHolder holder, int position) {
            RewardsRedeem reward = redeemList.get(position);
            // String.valueOf is needed because setText with an int would look up a string resource
            // by that id.
            holder.txtPoints.setText(String.valueOf(reward.getRewardPoints()));
            holder.txtTaskDescription.setText(reward.getRewardDescription());
        }

        @Override
        public int getItemCount() {
            // There are zero rows until the first setStarList, so onBindViewHolder never sees the
            // null list.
            return redeemList == null ? 0 : redeemList.size();
        }

        private void openDeleteDialog(RewardsRedeem reward) {
            // Yes deletes the reward; No has no listener and just dismisses the dialog.
            new AlertDialog.Builder(context)
                    .setTitle("Delete Reward")
                    .setMessage("Are you sure you want to delete this reward?")
                    .setPositiveButton("Yes", (dialog, which) -> deleteReward(reward))
                    .setNegativeButton("No", null)
                    .show();
        }

        class StarViewHolder extends RecyclerView.ViewHolder {
            TextView txtPoints;
            TextView txtTaskDescription;
            ImageView btnDelete;

            public StarViewHolder(@NonNull View itemView) {
                super(itemView);
                txtPoints = itemView.findViewById(R.id.txtPoints);
                txtTaskDescription = itemView.findViewById(R.id.txtTask);
                btnDelete = itemView.findViewById(R.id.ivDelete);
            }
        }

        private void updateReward(RewardsRedeem updatedReward) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Writes and then rereads in the same task, so the list posted back already includes
            // the change.
            executor.execute(() -> {
                RewardsDatabase.getInstance(context).rewardsRedeemDao().update(updatedReward);
                // The cast that follows assumes the adapter was built with a RewardsView, as
                // onCreate does; any other context would throw ClassCastException.
                List<RewardsRedeem> updatedRewards = RewardsDatabase.getInstance(context).rewardsRedeemDao().getAllRewardsRedeem();
                ((RewardsView) context).runOnUiThread(() -> setStarList(updatedRewards));
            });
            executor.shutdown();
        }

        private void deleteReward(RewardsRedeem reward) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // Deletes by the reward's id, then reloads the full list on this same thread
                // before posting it.
                RewardsDatabase.getInstance(context).rewardsRedeemDao().delete(reward);
                List<RewardsRedeem> updatedRewards = RewardsDatabase.getInstance(context).rewardsRedeemDao().getAllRewardsRedeem();
                ((RewardsView) context).runOnUiThread(() -> setStarList(updatedRewards));
            });
            executor.shutdown();
        }
    }
}
