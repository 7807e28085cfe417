// Stand-in for the location SDK's task controller (the real SDK is not available here).
package com.baidu.location.control;

public class TaskController {

    private static final TaskController instance = new TaskController();

    private Runnable task;

    public static TaskController getInstance() {
        return instance;
    }

    public void setTask(Runnable task) {
        this.task = task;
    }

    public void runTask() {
        if (task != null) {
            task.run();
        }
    }
}
