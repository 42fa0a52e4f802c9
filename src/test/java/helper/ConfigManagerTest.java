package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lcw.daodaopic.ApiUrls;
import com.lcw.daodaopic.entity.ToolsEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Fetches the server parameters from the stand-in server and reads the tool list from them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private static String baseUrl;

    @BeforeClass
    public static void startServer() {
        // Already up (ServedApplication starts it before the app reads ApiUrls); it stays up for
        // the tests that follow, whose ApiUrls keeps its address.
        baseUrl = StandInServer.start();
    }

    @Test
    public void fetchParams_storesToolGroups() {
        // ApiUrls must point at this server; otherwise fetchParams would query another address.
        assertEquals(baseUrl, ApiUrls.BASE_URL);
        // fetchParams runs on the test thread and must report success before the stored params are
        // read.
        assertTrue(ConfigManager.fetchParams());

        String json = ConfigManager.getParam("PARAMS_TOOLS_DATA");
        assertNotNull(json);
        // The stored value is the raw tool JSON, parsed here as the tools screen would.
        ToolsEntity tools = new Gson().fromJson(json, ToolsEntity.class);
        assertNotNull(tools.getData());
        assertFalse(tools.getData().isEmpty());
        for (ToolsEntity.DataBean group : tools.getData()) {
            assertNotNull(group.getCategory_name());
            assertFalse(group.getItems().isEmpty());
            for (ToolsEntity.DataBean.ItemsBean item : group.getItems()) {
                assertNotNull(item.getTag());
            }
        }
        // The splash content must point at files under this server's base URL.
        assertTrue(ConfigManager.getParam("PARAMS_SPLASH_CONTENT").contains(baseUrl + "files/"));
    }
}
