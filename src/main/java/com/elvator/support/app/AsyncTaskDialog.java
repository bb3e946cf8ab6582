package com.elvator.support.app;

/**
 * The dialog shown while a background task runs; handed to the task's follow-up steps.
 */
public class AsyncTaskDialog {
}
