/*
 * An event payload without data, handed to listeners and playback callbacks.
 */
package bridge

class RemoteEvent
