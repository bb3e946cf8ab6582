package com.alibaba.fastjson.support.moneta;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import javax.money.Monetary;

import org.javamoney.moneta.Money;

public class MonetaCodec implements ObjectSerializer, ObjectDeserializer {

    @Override
    public int getFastMatchToken() {
        return 0;
    }

    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        JSONObject jsonObject = parser.parseObject();

        // "currency" may be a nested object holding "currencyCode" or a bare code string. Any
        // other shape leaves the code null.
        Object currencyObject = jsonObject.get("currency");
        String currencyCode; //根据json字符串进行解析
        if (currencyObject instanceof JSONObject) {
            currencyCode = ((JSONObject) currencyObject).getString("currencyCode");
        } else if (currencyObject instanceof String) {
            currencyCode = (String) currencyObject;
        } else {
            currencyCode = null;
        }

        Object numberObject = jsonObject.get("numberStripped");
        // Any number under "numberStripped" is accepted (fastjson reads a whole amount back as an
        // Integer); a missing key or a non-number throws UnsupportedOperationException.
        if (numberObject instanceof Number) {
            return (T) Money.of(new BigDecimal(numberObject.toString()), Monetary.getCurrency(currencyCode));
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void write(JSONSerializer jsonSerializer, Object object, Object fieldName, Type fieldType, int features) {
        Money money = (Money) object;

        if (money == null) {
            jsonSerializer.writeNull();
            return;
        }

        SerializeWriter writer = jsonSerializer.out;
        // Writes the two keys the reader looks for: the amount as a JSON number, the currency as a bare
        // code string.
        writer.writeFieldValue('{', "numberStripped", money.getNumberStripped());
        writer.writeFieldValue(',', "currency", money.getCurrency().getCurrencyCode());
        writer.write('}');
    }

    public static final MonetaCodec instance = new MonetaCodec();
}
