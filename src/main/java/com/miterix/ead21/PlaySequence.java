/*
 * Queues sound ids and plays them one at a time: start() runs the same step as onPlayFinished(),
 * which removes the head of the queue and plays it with a new Playsound that has this object as
 * its listener. The cancel flag stops further steps.
 */
package com.miterix.ead21;

import android.content.Context;

import java.util.ArrayList;

public class PlaySequence implements PlayListener {

    ArrayList<Integer> sequence;
    private Context context;
    private boolean cancel = false;
    Playsound playSound = null;

    public PlaySequence(Context context){
        this.context = context;
        sequence = new ArrayList<>();
    }

    public void add(int soundId){
        sequence.add(soundId);
    }

    public int size(){
        return sequence.size();
    }

    public void start(){
        onPlayFinished();
    }

    public void cancel(){
        cancel = true;
        if (playSound != null)
            playSound.cancel();
    }

    public boolean isActive(){
        return playSound != null;
    }

    @Override
    public void onPlayFinished(){
            // When cancelled or the queue is empty, playSound is cleared, so isActive() returns
            // false.
            if (!cancel && sequence.size() > 0) {
                int soundId = sequence.get(0);
                sequence.remove(0);
                playSound = new Playsound(context);
                playSound.setPlayListener(this);
                playSound.play(soundId);
            }
            else
                playSound = null;
    }
}
