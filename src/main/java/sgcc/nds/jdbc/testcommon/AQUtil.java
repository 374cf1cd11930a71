/*
 * Builds a raw-payload message and enqueues it on demo_queue, then opens a second connection and
 * dequeues it as the consumer agent, printing the payload and the message id. sendMsg and getMsg
 * each open and close their own connection through getConn, so they share only the queue and the
 * name constants. Enqueue visibility is ON_COMMIT and sendMsg commits before closing, so sendMsg
 * has to run before getMsg. Failures are printed, not thrown.
 */
package sgcc.nds.jdbc.testcommon;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.UUID;

import sgcc.nds.jdbc.aq.AQAgent;
import sgcc.nds.jdbc.aq.AQDequeueOptions;
import sgcc.nds.jdbc.aq.AQEnqueueOptions;
import sgcc.nds.jdbc.aq.AQFactory;
import sgcc.nds.jdbc.aq.AQMessage;
import sgcc.nds.jdbc.aq.AQMessageProperties;
import sgcc.nds.jdbc.driver.NdsConnection;
import sgcc.nds.util.net.security.Util;

public class AQUtil {

	public final static String className = "sgcc.nds.jdbc.driver.NdsDriver";
	public final static String url = System.getProperty("nds.url", "jdbc:nds://203.0.113.16:18600/v_test_oracle_fqh?appname=App_test_oracle_fqh");
	public final static String usrName = "root";
	public final static String pwd = "<password>";
	public final static String queueName = "demo_queue";
	public final static String sender = "sender";
	public final static String consumer = "consumer";

	// 连接数据库的函数，每次测试都需要调用
	private static Connection getConn() {
		// On any failure this returns null after printing the exception. The caller's first call
		// on the connection then throws a NullPointerException, which the caller's own catch block
		// prints.
		Connection conn = null;
		try {
			Class.forName(className);
			conn = DriverManager.getConnection(url, usrName, pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

	public static AQMessage createAQMessage(byte[] rawPayload) throws SQLException {
		AQMessageProperties msgprop = null;
		msgprop = AQFactory.createAQMessageProperties();

		// A random UUID gives each message a distinct correlation. It is printed so the sent
		// message can be picked out in the output.
		String uuid = UUID.randomUUID().toString();
		msgprop.setCorrelation(uuid);
		msgprop.setExceptionQueue(queueName);
		System.out.println("发送的correlation:" + uuid);
		// The single recipient uses the same consumer constant that getAQDequeueOptions sets as
		// the consumer name, so getMsg dequeues as this message's recipient.
		AQAgent[] recipients = new AQAgent[1];
		recipients[0] = AQFactory.createAQAgent();
		recipients[0].setName(consumer);
		AQAgent ag = AQFactory.createAQAgent();
		ag.setName(sender);
		ag.setAddress("1.1.1.1");
		msgprop.setSender(ag);
		if (null != recipients) {
			msgprop.setRecipientList(recipients);
		}
		AQMessage mesg = AQFactory.createAQMessage(msgprop);

		mesg.setPayload(rawPayload);

		return mesg;

	}

	public static void sendMsg() {
		System.out.println("----------- Enqueue start ------------");

		Connection connection = getConn();

		NdsConnection conn = null;
		try {
			conn = (NdsConnection) connection;
			// Autocommit is off because the enqueue uses ON_COMMIT visibility. Other sessions see
			// the message only after the commit below.
			conn.setAutoCommit(false);
			// Enqueue the message
			AQEnqueueOptions opt = getAQEnqueueOptions();

			byte[] rawPayload = ("hlllllasdad").getBytes();
			AQMessage mesg = createAQMessage(rawPayload);
			conn.enqueue(queueName, opt, mesg);
			System.out.print("");
			// The id is filled in only because getAQEnqueueOptions asks the driver to retrieve it.
			Util.printHexString(mesg.getMessageId());
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				conn = null;
			}
		}

		System.out.println("----------- Enqueue end ------------");
	}

	/**
	 * dequeue
	 */
	public static void getMsg() {
		System.out.println("----------- dequeue start ------------");

		// If dequeue returns null, result stays empty and messageId stays null for the printing
		// after the finally block.
		String result = "";
		byte[] messageId = null;
		Connection connection = getConn();

		NdsConnection conn = null;
		try {
			conn = (NdsConnection) connection;
			conn.setAutoCommit(false);

			// dequeue message
			AQMessage msg = null;
			msg = conn.dequeue(queueName, getAQDequeueOptions(), "RAW");

			if (msg != null) {
				byte[] payload = msg.getPayload();
				result = new String(payload);
				messageId = msg.getMessageId();
				System.out.println(msg.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				conn = null;
			}
		}
		System.out.println("----------- dequeue end ------------");
		System.out.println("收到的消息为：" + result);
		System.out.print("");
		Util.printHexString(messageId);
	}

	private static AQEnqueueOptions getAQEnqueueOptions() throws SQLException {
		AQEnqueueOptions opt = new AQEnqueueOptions();
		opt.setRetrieveMessageId(true);
		opt.setDeliveryMode(AQEnqueueOptions.DeliveryMode.PERSISTENT);
		opt.setVisibility(AQEnqueueOptions.VisibilityOption.ON_COMMIT);

		return opt;
	}

	private static AQDequeueOptions getAQDequeueOptions() throws SQLException {
		AQDequeueOptions opt = new AQDequeueOptions();
		opt.setRetrieveMessageId(true);
		opt.setConsumerName(consumer);
		// Sets a wait of 10 instead of returning at once when no message for consumer is queued.
		opt.setWait(10);

		return opt;
	}

	public static void main(String[] args) {
		// getMsg can find the message only after sendMsg has committed it.
		AQUtil.sendMsg();
		AQUtil.getMsg();
	}

}
