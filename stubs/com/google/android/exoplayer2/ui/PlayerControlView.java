// Stand-in for ExoPlayer 2's ui.PlayerControlView (not on Maven Central): previous, play/pause, next.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerControlView extends LinearLayout {
    private SimpleExoPlayer player;

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String word : new String[] {"Previous", "Play", "Next"}) {
            Button button = new Button(context);
            button.setText(word);
            button.setOnClickListener(this::onClick);
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    /**
     * With no player set, any click here throws, whereas the library's control view ignores clicks
     * until a player is attached.
     */
    private void onClick(View button) {
        if (indexOfChild(button) == 0) {
            player.previous();
        } else if (indexOfChild(button) == 2) {
            player.next();
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            ((Button) button).setText(player.getPlayWhenReady() ? "Pause" : "Play");
        }
    }
}
