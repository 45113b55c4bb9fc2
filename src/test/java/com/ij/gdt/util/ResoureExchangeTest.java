/*
 * Checks that ResoureExchange resolves resource names to the values of the app's R$id and
 * R$drawable classes. It also checks that an unknown name surfaces as NoSuchFieldException rather
 * than a default id.
 */
package com.ij.gdt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.qyg.fangxuebiezou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResoureExchangeTest {

  /** Names resolve to the app's R$id / R$drawable values; an unknown name throws NoSuchFieldException. */
  @Test
  public void namesResolveToTheAppsResources() throws Exception {
    ResoureExchange res = ResoureExchange.getInstance(RuntimeEnvironment.getApplication());
    assertEquals(R.id.n2_t2_img2, res.getIdId("n2_t2_img2"));
    assertEquals(R.drawable.gdt_ic_volume_off, res.getDrawableId("gdt_ic_volume_off"));
    assertThrows(NoSuchFieldException.class, () -> res.getIdId("no_such_view"));
  }
}
