package app.response

/**
 * The firmware server's reply: code 200 when good, with its data.
 */
class BaseResponse<T> {
    var code: Int = 0
    var data: T? = null
}
