/*
 * Declares an empty task that adds nothing to what BaseTask provides.
 */
package com.company.makmak.module

class MovieDetailTask : BaseTask() {
}
