package com.mivorio.dev225140.app214200;

/**
 * Life cycle of a cancellable background task (PlaylistSerializer, PlaylistBuilder): PENDING until
 * it starts, RUNNING while it works, then FINISHED, FAILED or CANCELLED.
 */
enum TaskState
{
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
