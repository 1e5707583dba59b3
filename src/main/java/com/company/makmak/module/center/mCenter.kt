package com.company.makmak.module.center

/**
 * Reply of sys-message-center. Nothing in the app reads its contents.
 */
class mCenter
