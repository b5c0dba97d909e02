/*
 * Creates the OpenTok session, the publisher and a subscriber per remote stream behind one
 * interface, so how they are built can be replaced.
 */
package camera

import com.opentok.android.Publisher
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import logging.Logger2

interface TokboxFactory {
    fun createPublisher(participantName: String, logger: Logger2?): Publisher
    fun createSession(apiKey: String, sessionId: String): Session
    fun createSubscriber(tokboxStream: Stream): Subscriber
}
