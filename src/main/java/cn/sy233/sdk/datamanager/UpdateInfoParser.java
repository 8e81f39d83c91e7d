/*
 * Wraps a single UpdateInfo in the public field game.
 */
package cn.sy233.sdk.datamanager;

public class UpdateInfoParser {

    public UpdateInfo game;
}
