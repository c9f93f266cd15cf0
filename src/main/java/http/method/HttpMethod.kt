/*
 * Lists the two request methods that a network request can use.
 */
package http.method

enum class HttpMethod {
    GET, POST
}
