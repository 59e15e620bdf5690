/*
 * Checks FixService.Stub.asInterface within one process and through a forwarding binder, where
 * every primitive type and a null string must survive parcelling.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.aidl.FixService;
import example.SdkExample;

@RunWith(RobolectricTestRunner.class)
public class FixServiceTest {
    private final SdkExample.NameService service = new SdkExample.NameService();

    @Test
    public void inOneProcessTheStubItselfAnswers() throws Exception {
        // Within one process asInterface returns the stub itself, and null maps to null.
        assertSame(service, FixService.Stub.asInterface(service));
        assertNull(FixService.Stub.asInterface(null));
    }

    @Test
    public void acrossABinderEveryValueComesBack() throws Exception {
        // A plain forwarding binder has no local interface, so asInterface builds a proxy whose
        // binder is that driver.
        IBinder driver = SdkExample.driverFor(service);
        FixService client = FixService.Stub.asInterface(driver);
        assertNotSame(service, client);
        assertSame(driver, client.asBinder());
        // 1L << 40 is 1,099,511,627,776.
        client.setAll(-7, 1L << 40, true, 1.5f, -2.25, "tea");
        client.setCount(3);
        assertEquals("tea -7 1099511627776 true 1.5 -2.25 x3", client.getName());
        // A null string arrives as null and prints as null.
        client.setAll(0, 0, false, 0f, 0, null);
        assertEquals("null 0 0 false 0.0 0.0 x3", client.getName());
        client.reset();
        assertEquals(" x0", client.getName());
    }
}
