// Stand-in for com.quavoza RecyclerViewFastScroller (not served): an alphabet column beside a
// RecyclerView; tapping a letter scrolls the list to that letter's first item and marks the letter.
// Its resources are in stubs/res at the ids of the hand-kept com.quavoza.R.
package com.quavoza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavoza.models.AlphabetItem;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewFastScroller extends LinearLayout {
    private RecyclerView recyclerView;
    private final RecyclerView alphabetView;
    private List<AlphabetItem> alphabet = new ArrayList<>();

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.fast_scroller, this, true);
        alphabetView = findViewById(R.id.alphabet);
        alphabetView.setLayoutManager(new LinearLayoutManager(context));
        alphabetView.setAdapter(new LetterAdapter());
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setUpAlphabet(List<AlphabetItem> alphabetItems) {
        alphabet = alphabetItems;
        alphabetView.getAdapter().notifyDataSetChanged();
    }

    private void jumpTo(AlphabetItem item) {
        for (AlphabetItem other : alphabet) {
            other.isActive = other == item;
        }
        alphabetView.getAdapter().notifyDataSetChanged();
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(item.position, 0);
        } else {
            recyclerView.scrollToPosition(item.position);
        }
    }

    private class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_alphabet_layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final AlphabetItem item = alphabet.get(position);
            TextView word = holder.itemView.findViewById(R.id.tv_word);
            word.setText(item.word);
            word.setTextColor(ContextCompat.getColor(getContext(),
                    item.isActive ? R.color.alphabet_text_selected_color : R.color.alphabet_text_color));
            word.setOnClickListener(v -> jumpTo(item));
        }

        @Override
        public int getItemCount() {
            return alphabet.size();
        }
    }
}
