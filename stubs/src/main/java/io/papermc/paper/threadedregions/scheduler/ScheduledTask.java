// Stand-in for the Paper server and its API, not the real one: a task handed out by the schedulers.
package io.papermc.paper.threadedregions.scheduler;

/** A scheduled task; once cancelled it never runs again. */
public interface ScheduledTask {

    /** Stops the task from running again. */
    void cancel();
}
