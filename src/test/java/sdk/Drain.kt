package sdk

import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.AbTestConfigService
import org.junit.Assert.assertTrue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Waits until the queue and the A/B requests have run what is in them and what that queued in turn. */
internal fun drain() = repeat(3) {
    val latch = CountDownLatch(2)
    AbTestConfigService.requests.execute { latch.countDown() }
    QueueManager.runIncoming { latch.countDown() }
    assertTrue(latch.await(10, TimeUnit.SECONDS))
}
