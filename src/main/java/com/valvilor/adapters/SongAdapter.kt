/*
 * RecyclerView adapter that lists Audio items by number and name, keeps one selected row by
 * position, and shows an animated equalizer only on the selected row while its song is playing. A
 * click on a song that is neither free nor purchased only reports it to the listener; any other
 * click moves the selection, reports it and rebinds every row. playItem and pauseItem change the
 * song's playing flag and the selection from outside, then rebind, so selectedPosition and each
 * Audio's playing flag together decide what each row shows.
 */
package com.valvilor.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.valvilor.R
import com.valvilor.commons.SongSelectionListner
import com.valvilor.model.Audio

import es.claucookie.miniequalizerlibrary.EqualizerView

class SongAdapter(
        private val context: Context,
        itemClickListner: SongSelectionListner,
        private val audioList: MutableList<Audio>
) : RecyclerView.Adapter<SongAdapter.ViewHolder>() {
    private var itemClick: SongSelectionListner = itemClickListner
    /**
     * -1 matches no adapter position, so no row is selected until a click or one of the setter
     * methods below assigns one.
     */
    var selectedPosition: Int = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val song = audioList[position]
        holder.bindItems(song, position)
        holder.mView.isSelected = selectedPosition == holder.adapterPosition
        // The else branch hides the equalizer and stops it if it is animating, because
        // RecyclerView reuses row views and a reused view may still be animating for another row.
        if (holder.mView.isSelected && song.isPlaying()) {
            holder.mView.findViewById<EqualizerView>(R.id.equalizer_view).visibility = View.VISIBLE
            holder.mView.findViewById<EqualizerView>(R.id.equalizer_view).animateBars()
        } else {
            holder.mView.findViewById<EqualizerView>(R.id.equalizer_view).visibility = View.INVISIBLE
            if (holder.mView.findViewById<EqualizerView>(R.id.equalizer_view).isAnimating) {
                holder.mView.findViewById<EqualizerView>(R.id.equalizer_view).stopBars()
            }
        }
        holder.mView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // A song counts as available only when isFree() or isPurchased() returns exactly
                // 1.
                if (song.isFree() != 1 && song.isPurchased() != 1) {
                    // Songs that are neither free nor purchased are reported without being selected
                    itemClick.onSongSelected(audioList[holder.adapterPosition], holder.adapterPosition)
                } else {
                    // adapterPosition is read at click time rather than captured at bind time, so
                    // the index matches the row's current place.
                    selectedPosition = holder.adapterPosition
                    holder.mView.isSelected = true
                    itemClick.onSongSelected(audioList[selectedPosition], holder.adapterPosition)
                    // Rebinding every row lets the previously selected row lose its selected state
                    // and its equalizer.
                    notifyDataSetChanged()
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return audioList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_song, parent, false)
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mView = view
        fun bindItems(data: Audio, itemPosition: Int) {
            if (!data.name.isBlank()) {
                mView.findViewById<TextView>(R.id.tvSong).text = data.name
            }
            // Shows the 1-based index, e.g. position 0 shows "1". The name is set only when it is
            // not blank.
            mView.findViewById<TextView>(R.id.tvSongFirstCharacter).text = (itemPosition + 1).toString()
        }
    }

    /**
     * Moves the selection without touching the playing flag, then rebinds all rows. An
     * out-of-range position throws on the list access.
     */
    fun setSelectedItem(position: Int) {
        selectedPosition = position
        val audio = audioList[position]
        audioList[position] = audio
        notifyDataSetChanged()
        Log.e("TAG", "Postion " + position)
    }

    fun pauseItem(position: Int) {
        val audio = audioList[position]
        // Clearing the flag makes the rebind hide and stop this row's equalizer even though it
        // stays selected.
        audio.setPlaying(false)
        audioList[position] = audio
        selectedPosition = position
        notifyDataSetChanged()
        Log.e("TAG", "Postion " + position)
    }

    fun playItem(position: Int) {
        val audio = audioList[position]
        // With the flag set and this row selected, the rebind shows and animates its equalizer.
        audio.setPlaying(true)
        audioList[position] = audio
        selectedPosition = position
        notifyDataSetChanged()
        Log.e("TAG", "Position " + position)
    }
}
