/*
 * Lists the six message kinds a chat message can carry.
 */
package com.company.makmak.module.chat

/** 消息类型 */
enum class MsgType {
    TEXT,
    AUDIO,
    VIDEO,
    IMAGE,
    FILE,
    LOCATION
}
