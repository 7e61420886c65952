package com.talnora.core.task;

import com.talnora.core.task.command.abstracts.EfunCommand;

/**
 * Called on the main thread when a command run by EfunCommandExecute has finished.
 */
public interface EfunCommandCallBack {

    void cmdCallBack(EfunCommand command);
}
