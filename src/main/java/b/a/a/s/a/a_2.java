package b.a.a.s.a;

import b.a.a.e;
import b.a.a.p.k.s;
import b.a.a.q.c1;
import b.a.a.q.h0;
import b.a.a.q.s0;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import javax.money.Monetary;

import org.javamoney.moneta.Money;

public class a_2 implements s0, s {

    @Override
    public int b() {
        return 0;
    }

    @Override
    public <T> T a(b.a.a.p.a_2 parser, Type type, Object fieldName) {
        e jsonObject = parser.m();

        // "currency" may be a nested object holding "currencyCode" or a bare code string. Any
        // other shape leaves the code null.
        Object currencyObject = jsonObject.get("currency");
        String currencyCode; //根据json字符串进行解析
        if (currencyObject instanceof e) {
            currencyCode = ((e) currencyObject).g("currencyCode");
        } else if (currencyObject instanceof String) {
            currencyCode = (String) currencyObject;
        } else {
            currencyCode = null;
        }

        Object numberObject = jsonObject.get("numberStripped");
        // Only a BigDecimal under "numberStripped" is accepted. A missing key or any other number
        // type throws UnsupportedOperationException and is not converted.
        if (numberObject instanceof BigDecimal) {
            return (T) Money.of((BigDecimal) numberObject, Monetary.getCurrency(currencyCode));
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void a(h0 jsonSerializer, Object object, Object fieldName, Type fieldType, int features) {
        Money money = (Money) object;

        if (money == null) {
            jsonSerializer.p();
            return;
        }

        c1 writer = jsonSerializer.k;
        // Writes the same two keys the reader looks for, with the currency as a bare code string.
        writer.a('{', "numberStripped", money.getNumberStripped());
        writer.a(',', "currency", money.getCurrency().getCurrencyCode());
        writer.write('}');
    }

    public static final a_2 a = new a_2();
}
