/*
 * Checks enqueue and dequeue through two connections to the same database: one enqueues with
 * auto-commit off, and the other dequeues by consumer name. The helpers build a message with a
 * correlation, an exception queue, a sender and one recipient. Dequeue waits 1 in the chosen mode.
 * The tests show that a message appears only after commit and only for its recipient, survives a
 * BROWSE, and is gone after a REMOVE.
 */
package sgcc.nds.jdbc.aq;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;
import sgcc.nds.jdbc.driver.NdsConnection;

class AQTest {
    private static final String DB = "aqtest";

    /**
     * With setRetrieveMessageId true, enqueue fills in the id on msg itself, and the test reads it
     * from that same object afterwards.
     */
    private static AQMessage enqueue(NdsConnection conn, String queue, String payload) throws SQLException {
        AQMessageProperties prop = AQFactory.createAQMessageProperties();
        prop.setCorrelation("corr-1");
        prop.setExceptionQueue("exq");
        AQAgent sender = AQFactory.createAQAgent();
        sender.setName("sender");
        sender.setAddress("1.1.1.1");
        prop.setSender(sender);
        AQAgent consumer = AQFactory.createAQAgent();
        consumer.setName("consumer");
        prop.setRecipientList(new AQAgent[] { consumer });
        AQMessage msg = AQFactory.createAQMessage(prop);
        msg.setPayload(payload.getBytes());
        AQEnqueueOptions opt = new AQEnqueueOptions();
        opt.setRetrieveMessageId(true);
        conn.enqueue(queue, opt, msg);
        return msg;
    }

    private static AQMessage dequeue(Connection conn, String queue, String consumer) throws SQLException {
        return dequeue(conn, queue, consumer, AQDequeueOptions.DequeueMode.REMOVE);
    }

    private static AQMessage dequeue(Connection conn, String queue, String consumer,
            AQDequeueOptions.DequeueMode mode) throws SQLException {
        AQDequeueOptions opt = new AQDequeueOptions();
        opt.setConsumerName(consumer);
        opt.setDequeueMode(mode);
        // With wait 1, an empty queue makes dequeue throw SQLException after waiting; the second
        // test checks that at least 0.9 s passes.
        opt.setWait(1);
        return ((NdsConnection) conn).dequeue(queue, opt, "RAW");
    }

    @Test
    void committedMessageReachesItsConsumer() throws Exception {
        try (Connection c1 = TestServer.connect(DB); Connection c2 = TestServer.connect(DB)) {
            c1.setAutoCommit(false);
            AQMessage sent = enqueue((NdsConnection) c1, "q1", "hello");
            assertEquals(16, sent.getMessageId().length);
            c1.commit();

            AQMessage got = dequeue(c2, "q1", "consumer");
            assertEquals("hello", new String(got.getPayload()));
            assertArrayEquals(sent.getMessageId(), got.getMessageId());
            AQMessageProperties prop = got.getMessageProperties();
            assertEquals("corr-1", prop.getCorrelation());
            assertEquals("exq", prop.getExceptionQueue());
            // Expiration was never set, so -1 is the expected default.
            assertEquals(-1, prop.getExpiration());
            assertEquals("sender", prop.getSender().getName());
            assertEquals("1.1.1.1", prop.getSender().getAddress());
            assertEquals("consumer", prop.getRecipientList()[0].getName());
        }
    }

    @Test
    void uncommittedOrOtherConsumersMessageIsNotDequeued() throws Exception {
        try (Connection c1 = TestServer.connect(DB); Connection c2 = TestServer.connect(DB)) {
            c1.setAutoCommit(false);
            enqueue((NdsConnection) c1, "q2", "later");
            long start = System.nanoTime();
            // c1 has not committed, so the message is invisible to c2, and the dequeue must wait
            // out the full second before failing.
            assertThrows(SQLException.class, () -> dequeue(c2, "q2", "consumer"));
            assertTrue(System.nanoTime() - start >= 900_000_000L);
            c1.commit();
            // After commit, a consumer that is not on the recipient list still gets nothing.
            assertThrows(SQLException.class, () -> dequeue(c2, "q2", "other"));
            // BROWSE reads without removing, so the following REMOVE returns the same payload and
            // the last dequeue finds the queue empty.
            assertEquals("later", new String(dequeue(c2, "q2", "consumer", AQDequeueOptions.DequeueMode.BROWSE).getPayload()));
            assertEquals("later", new String(dequeue(c2, "q2", "consumer").getPayload()));
            assertThrows(SQLException.class, () -> dequeue(c2, "q2", "consumer"));
        }
    }
}
