/*
 * Program entry whose optional media type, when set, can only be BLOCKED.
 */
package com.calravel.pma.common.rbm.entity

data class Program(val mediaType: MediaType?) {

    enum class MediaType { BLOCKED }
}
