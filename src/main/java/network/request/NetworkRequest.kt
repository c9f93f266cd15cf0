/*
 * Sends one HTTP request and maps the outcome onto Response variants. send builds the URL through
 * the injected UrlBuilder and stores it in url so that describe can print it. It then sets the
 * timeouts and the method, writes the body for POST through writeBody, and reads success bodies
 * with readResponse. Status 422, status 200/202 and any other status each lead to a different
 * Response, and a caught exception becomes a ResponseDataReadError. Once a connection exists, the
 * finally block passes it to closeConnection on every path.
 */
package network.request

import http.method.HttpMethod
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.IRequest
import com.eltenix.analytics.internal.network.IRequestContent
import com.eltenix.analytics.internal.network.Response
import com.eltenix.analytics.internal.utils.JsonPretty
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Represents a network request with a URL, HTTP method, and request content.
 * This class is responsible for sending the request, handling the response,
 * and managing the connection.
 *
 * @property urlBuilder Builds the URL to which the request will be sent.
 * @property type The HTTP method to use for the request (e.g., GET, POST).
 * @property requestContent The content of the request, including headers and body.
 * @property requestIdentifier An identifier of the request content; may be empty.
 */
class NetworkRequest(
    val urlBuilder: UrlBuilder,
    val type: HttpMethod,
    val requestContent: IRequestContent,
    val requestIdentifier: String
) : IRequest {
    /**
     * Assigned in send before the connection opens and null until a URL is first built, so
     * describe prints null in that case.
     */
    var url: URL? = null

    override fun send(): Response {
        var connection: HttpURLConnection?

        try {
            val builtUrl = urlBuilder.build()
            url = builtUrl
            // A URL whose connection is not an HttpURLConnection casts to null here and is
            // reported as ResponseConnectionNull below.
            connection = url?.openConnection() as? HttpURLConnection
        } catch (exception: Exception) {
            // If build threw, url still holds its previous value, and that is the URL shown in the
            // logged description.
            Logger.error(describe(type, requestContent))
            return Response.ResponseDataReadError(exception.message)
        }

        if (connection == null) {
            return Response.ResponseConnectionNull
        }

        return try {
            connection.apply {
                // Both values are in milliseconds: 10 seconds to read and 60 seconds to connect.
                readTimeout = 10000
                connectTimeout = 60000

                if (type == HttpMethod.POST) {
                    requestMethod = "POST"
                    // The body is written before connect. With empty content no output is enabled,
                    // so the POST goes out without a body.
                    writeBody(this)
                } else {
                    requestMethod = "GET"
                }
            }
            connection.connect()

            // Status 422 returns before any body is read, and the finally block still closes the
            // connection.
            if (connection.responseCode == 422) {
                return Response.DoNotRetryIdentification(connection.responseCode)
            }

            // Only 200 and 202 count as success. Any other status, including 204, becomes a
            // ResponseError that carries the code, the message and the request description.
            val response = if (connection.responseCode == 200 || connection.responseCode == 202) {
                val inputStream = connection.inputStream
                inputStream?.let {
                    Logger.debug(describe(type, requestContent))
                    readResponse(inputStream)
                }
            } else {
                return Response.ResponseError(
                    connection.responseCode,
                    connection.responseMessage,
                    describe(type, requestContent)
                )
            }

            // This is reached only when inputStream was null.
            response ?: Response.ResponseInputNull
        } catch (e: Exception) {
            Logger.error(describe(type, requestContent))
            // The connection is disconnected here and again by closeConnection through the finally
            // block.
            connection.disconnect()
            Response.ResponseDataReadError(e.message)
        } finally {
            closeConnection(connection)
        }
    }

    private fun closeConnection(connection: HttpURLConnection) {
        try {
            // Reading responseCode can throw when no response was received. That exception and any
            // failure to close are swallowed, so disconnect still runs.
            if (connection.responseCode >= 400) {
                connection.errorStream?.close()
            } else {
                connection.inputStream?.close()
            }
        } catch (ignore: Exception) {
        }
        connection.disconnect()
    }

    fun describe(method: HttpMethod, content: IRequestContent): String {
        // Each header becomes a tab-indented line, and the lines are joined by a comma and a
        // newline.
        val headers = content.header.map { "\t\t${it.key}: ${it.value}" }.joinToString(",\n")
        val encodedHeaders =
            content.base64Headers.map { "\t\t${it.key}: ${it.value}" }.joinToString(",\n")

        // The UUID line is added only when the identifier is non-empty.
        val uuid = if (requestIdentifier.isNotEmpty()) " Content UUID: $requestIdentifier\n" else ""
        return buildString {
            append("[Network Module] \n")
            append(" Method: ").append(method.name).append('\n')
            append(" URL: ").append(url).append('\n')
            append(" Headers: \n").append(headers).append('\n')
            append(" EncodedHeaders: \n").append(encodedHeaders).append('\n')
            append(uuid)
            // The raw content bytes are decoded as UTF-8 before they are passed to JsonPretty.
            append(" Content: ").append(JsonPretty.toPrettyJson(content.content.toString(Charsets.UTF_8)))
                .append('\n')
        }
    }

    fun writeBody(connection: HttpURLConnection) {
        if (requestContent.isEmpty()) {
            return
        }

        val base64Headers = requestContent.base64Headers
        // Only base64Headers are set on the connection, while the header map is used only by
        // describe.
        for (key in base64Headers.keys) {
            connection.setRequestProperty(key, base64Headers[key])
        }

        connection.apply {
            // doOutput is set before outputStream is requested, and the stream is closed after the
            // whole content array is written.
            doOutput = true
            outputStream.write(requestContent.content)
            outputStream.flush()
            outputStream.close()
        }
    }

    fun readResponse(stream: InputStream): Response {
        try {
            // The stream is copied in 4 KiB chunks. For example, a 10000-byte body reads 4096,
            // 4096 and 1808 bytes, then read returns -1 and the loop stops.
            val buffer = ByteArray(1024 * 4)
            val bos = ByteArrayOutputStream()

            var read: Int

            while (true) {
                read = stream.read(buffer)
                if (read <= 0) {
                    break
                }

                bos.write(buffer, 0, read)
            }
            // The body is decoded only after all chunks are collected, so a multibyte character
            // split across two chunks stays intact.
            val jsonData = bos.toByteArray().toString(Charsets.UTF_8)

            return Response.ResponseResult(jsonData)
        } catch (ioe: IOException) {
            // A read failure becomes a ResponseDataReadError with the exception message instead of
            // propagating to send.
            return Response.ResponseDataReadError(ioe.message)
        }
    }
}
