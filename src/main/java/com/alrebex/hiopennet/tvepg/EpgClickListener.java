package com.alrebex.hiopennet.tvepg;

import com.alrebex.hiopennet.model.program.StringTriple;
import com.alrebex.hiopennet.model.program.ValidityWindow;

/**
 * Taps reported by the programme guide: a channel in the channel column, a programme in the grid,
 * and the reset ("now") button.
 */
public interface EpgClickListener {

    void onChannelClicked(int channelPosition, StringTriple channel);

    /**
     * programPosition indexes the list returned by EpgData.getEvents(channelPosition).
     */
    void onProgramClicked(int channelPosition, int programPosition, ValidityWindow program, StringTriple channel);

    /**
     * Sent for taps on the round "Now" button.
     */
    void onRefreshRequested();
}
