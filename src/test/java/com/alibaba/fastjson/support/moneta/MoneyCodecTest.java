/*
 * Registers MonetaCodec with fastjson's global serializer and parser configs, then writes each
 * Money to JSON and reads it back, expecting an equal value for both a fractional and a whole
 * amount.
 */
package com.alibaba.fastjson.support.moneta;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.math.BigDecimal;

import javax.money.Monetary;

import org.javamoney.moneta.Money;
import org.junit.Test;

public class MoneyCodecTest {
	@Test
	public void fractionalAndWholeAmountsRoundTrip() {
		// Both configs are global instances, so this registration stays in force for later code in
		// the same JVM.
		SerializeConfig.getGlobalInstance().put(Money.class, MonetaCodec.instance);
		ParserConfig.getGlobalInstance().putDeserializer(Money.class, MonetaCodec.instance);
		for (String amount : new String[] {"12.34", "5"}) {
			Money money = Money.of(new BigDecimal(amount), Monetary.getCurrency("CNY"));
			String json = JSON.toJSONString(money);
			assertEquals(money, JSON.parseObject(json, Money.class));
		}
	}
}
