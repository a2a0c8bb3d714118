/*
 * Checks the shared adapter base through InboxAdapter: it binds a row from the data it holds,
 * reports a new count once its data is replaced, and fails with an AdapterException when the row
 * has no layout resource to inflate.
 */
package com.branetra.schoolyard.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.branetra.schoolyard.entity.IMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list adapters' base: rows come from the data it holds, and a row that can't be bound says why. */
@RunWith(RobolectricTestRunner.class)
public class ABaseAdapterTest {

	@Test
	public void rowsFollowTheDataAndBindErrorsSurface() {
		InboxAdapter adapter = new InboxAdapter(RuntimeEnvironment.getApplication(), List.of(new IMessage()));
		assertNotNull(adapter.getView(0, null, null));
		adapter.setDataSource(List.of(new IMessage(), new IMessage()));
		assertEquals(2, adapter.getCount());
		adapter.setLayoutResoureId(null);
		assertThrows(AdapterException.class, () -> adapter.getView(1, null, null));
	}
}
