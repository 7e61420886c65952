package com.talnora.core.task;

import android.content.Context;

import com.talnora.core.http.EfunHttpUtil;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLogUtil;

/**
 * Runs commands on a background thread and calls their callback on the main thread.
 */
public class EfunCommandExecute {

    private static final EfunCommandExecute INSTANCE = new EfunCommandExecute();

    private EfunCommandExecute() {
    }

    public static EfunCommandExecute getInstance() {
        return INSTANCE;
    }

    /**
     * The callback runs whether or not the request succeeded; on failure getResponse() is null.
     */
    public void asynExecute(Context context, final EfunCommand command) {
        EfunHttpUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    command.execute();
                } catch (Exception e) {
                    EfunLogUtil.logE(command.getClass().getSimpleName() + " failed: " + e);
                }
                EfunHttpUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (command.getCallback() != null) {
                            command.getCallback().cmdCallBack(command);
                        }
                    }
                });
            }
        });
    }
}
